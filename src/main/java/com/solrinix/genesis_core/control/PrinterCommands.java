package com.solrinix.genesis_core.control;

/**
 * ESC/POS command sequences used by the slip builders. The String forms hold one char per byte
 * (all values below 0x80), so they can be appended to slip text and encoded with the text.
 */
public class PrinterCommands {
    public static final byte ESC = 0x1B;
    public static final byte GS = 0x1D;
    public static final byte LF = 0x0A;

    /** One char with the given code. */
    public static String chr(int code) {
        return String.valueOf((char) code);
    }

    /** ESC @ : initialise the printer (clears bold, size and alignment). */
    public static String RESET() {
        return chr(ESC) + "@";
    }

    /** ESC ! n : select print mode (8 = emphasised, 16 = double height, 32 = double width). */
    public static String MASTER_SELECT(int mode) {
        return chr(ESC) + "!" + chr(mode & 0xFF);
    }

    /** ESC a n : justification (0 left, 1 centre, 2 right). */
    public static String V_ALIGN(int align) {
        return chr(ESC) + "a" + chr(align & 0xFF);
    }

    /** Carriage return. */
    public static String CARRIAGE_RETURN() {
        return chr(0x0D);
    }

    /** GS V 66 0 : feed and partial cut. */
    public static String CUT_PAPER() {
        return chr(GS) + "V" + chr(66) + chr(0);
    }

    /** ESC E 1 : emphasised (bold) on. */
    public static byte[] boldOn() {
        return new byte[]{ESC, 0x45, 0x01};
    }

    /** ESC E 0 : emphasised (bold) off. */
    public static byte[] boldOff() {
        return new byte[]{ESC, 0x45, 0x00};
    }

    /** lines line feeds. */
    public static byte[] nextLine(int lines) {
        byte[] b = new byte[Math.max(lines, 0)];
        java.util.Arrays.fill(b, LF);
        return b;
    }
}

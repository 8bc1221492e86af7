/*
 * Turns one dispatch header and its detail rows into a dispatch note in two forms: a stream of
 * slip-printer control sequences mixed with text sized to GLOBAL_SESSION.SLIP_LINE_CHAR_TOTALS,
 * and a self-contained HTML page with inline CSS. DispatchNote_Slip and DispatchNote_WEB each
 * build a StringBuilder in print order, catch any exception and return whatever was appended so
 * far. DispatchNote_File calls DispatchNote_WEB, writes the result to a UTF-8 file in the system
 * temp directory and returns its path. The class has no fields; the only shared inputs are static
 * GLOBAL_SESSION values read at call time.
 */
package com.solrinix.gendispatch.control;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.PrinterCommands;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.DEBDISPDET;
import com.solrinix.genesis_core.model.DEBDISPHDR;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

/**
 * Holds only static builders, so callers use the methods without an instance and nothing carries
 * over between calls.
 */
public class LitePrinter {

    /**
     * Builds the slip as one buffer in print order: title, branch name, optional duplicate banner,
     * header fields, a block per detail row, a line count, signature prompts, feed and cut. hdr,
     * isDuplicate and details must be non-null; a null among them throws inside the try, and the
     * caller then gets only what was appended before that point.
     */
    public static StringBuilder DispatchNote_Slip(int intRowsLoaded, String isDuplicate, DEBDISPHDR hdr, List<DEBDISPDET> details) {
        String lineText;
        StringBuilder SB = new StringBuilder();
        try {

            // START PRINTING THE HEADER
            SB.append(PrinterCommands.MASTER_SELECT(8 + 8));
            // Each centred block is bracketed by V_ALIGN(1) before and V_ALIGN(0) after, so every
            // block ends with the value 0 set again for the text that follows.
            SB.append(PrinterCommands.V_ALIGN(1));
            SB.append(Utils.FullSizeString_CENTER("DISPATCH NOTE", " ", GLOBAL_SESSION.SLIP_LINE_CHAR_TOTALS));
            SB.append("\n");
            SB.append(PrinterCommands.V_ALIGN(0));
            // Only the title uses MASTER_SELECT(8 + 8); the RESET here and the one just below
            // return the printer to its default mode before the branch line selects 8.
            SB.append(PrinterCommands.RESET());
            SB.append("\n");

            SB.append(PrinterCommands.RESET());
            SB.append(PrinterCommands.MASTER_SELECT(8));
            SB.append(PrinterCommands.V_ALIGN(1));
            // hdr is dereferenced here, before the null check further down, so a null hdr throws
            // at this line and the returned buffer holds only the title.
            SB.append(Utils.FullSizeString_CENTER(hdr.BRNAME, " ", GLOBAL_SESSION.SLIP_LINE_CHAR_TOTALS));
            SB.append("\n");
            SB.append(PrinterCommands.V_ALIGN(0));

            // "Y" in any letter case prints the banner; any other value skips it, while a null
            // isDuplicate throws into the catch.
            if (isDuplicate.equalsIgnoreCase( "Y")) {
                SB.append(PrinterCommands.MASTER_SELECT(8));
                SB.append(PrinterCommands.V_ALIGN(1));
                SB.append(Utils.FullSizeString_CENTER("* DUPLICATE COPY *", " ", GLOBAL_SESSION.SLIP_LINE_CHAR_TOTALS));
                SB.append("\n");
                SB.append(PrinterCommands.V_ALIGN(0));
            }

            //PRINT HEADER DETATILS ================================================================================
            if (hdr != null) {
                SB.append(PrinterCommands.V_ALIGN(1));
                SB.append(Utils.CharReplicate("=", GLOBAL_SESSION.SLIP_LINE_CHAR_TOTALS) + "\n");
                SB.append(PrinterCommands.V_ALIGN(0));

                // Each header field follows one pattern: a 14-character label, bold on, the value,
                // bold off, then nextLine(1); the labels are padded to that width so the values
                // start in the same column.
                SB.append("Account     : ");
                SB.append(Utils.Cp1252String(PrinterCommands.boldOn()));
                SB.append(hdr.ACCOUNT + " - " + hdr.NAME);
                SB.append(Utils.Cp1252String(PrinterCommands.boldOff()));
                SB.append(Utils.Cp1252String(PrinterCommands.nextLine(1)));

                SB.append("Dispatch No.: ");
                SB.append(Utils.Cp1252String(PrinterCommands.boldOn()));
                SB.append(hdr.DISPATCHNO);
                SB.append(Utils.Cp1252String(PrinterCommands.boldOff()));
                SB.append(Utils.Cp1252String(PrinterCommands.nextLine(1)));

                // The invoice line appears only when DOCNO is non-empty; a null DOCNO throws
                // rather than being skipped.
                if (!hdr.DOCNO.isEmpty()) {
                    SB.append("Invoice No. : ");
                    SB.append(Utils.Cp1252String(PrinterCommands.boldOn()));
                    SB.append(hdr.DOCNO);
                    SB.append(Utils.Cp1252String(PrinterCommands.boldOff()));
                    SB.append(Utils.Cp1252String(PrinterCommands.nextLine(1)));
                }

                // Only WH is tested, so a non-empty WH with an empty WHNAME still prints, e.g. "01
                // - ".
                if (!hdr.WH.isEmpty()) {
                    SB.append("Warehouse   : ");
                    SB.append(Utils.Cp1252String(PrinterCommands.boldOn()));
                    SB.append(hdr.WH + " - " + hdr.WHNAME);
                    SB.append(Utils.Cp1252String(PrinterCommands.boldOff()));
                    SB.append(Utils.Cp1252String(PrinterCommands.nextLine(1)));
                }

                SB.append("Date        : ");
                SB.append(Utils.Cp1252String(PrinterCommands.boldOn()));
                // Date and time are printed as stored in the header, joined by one space, with no
                // formatting applied here.
                SB.append(hdr.DISPDATE + " " + hdr.DISPTIME);
                SB.append(Utils.Cp1252String(PrinterCommands.boldOff()));
                SB.append(Utils.Cp1252String(PrinterCommands.nextLine(1)));
            }
            //END OF PRINT HEADER DETATILS =========================================================================

            SB.append(PrinterCommands.V_ALIGN(1));
            SB.append(Utils.CharReplicate("=", GLOBAL_SESSION.SLIP_LINE_CHAR_TOTALS) + "\n");
            SB.append(PrinterCommands.V_ALIGN(0));

            // PRINT THE DOCUMENT LINE ROWS
            for (DEBDISPDET line : details) {
                // Each detail row becomes three lines (description, item code, rounded quantity)
                // followed by a dash rule of the slip width.
                String Desc1 = line.DESCRIPTION1;
                String stockcode = line.STOCKCODE;
                // A non-empty LINKCODE replaces STOCKCODE as the printed code; e.g. STOCKCODE
                // "A100" with LINKCODE "B7" prints "Item Code: B7". A null LINKCODE throws and
                // ends the slip at this row.
                if (!line.LINKCODE.isEmpty()) {
                    stockcode = line.LINKCODE;
                }

                // SET THE FORMAT FOR 2 DECIMAL PLACES
                NumberFormat f = NumberFormat.getNumberInstance();
                f.setMinimumFractionDigits(2);
                f.setMaximumFractionDigits(2);

                // SET THE ITEM CODE LINE
                String itemCodeLine = "Item Code: " + stockcode;

                // Math.round rounds half up to a whole number, so a QUANTITY of 2.5 prints
                // "DISPATCH NOW: 3" and 2.49 prints 2; the HTML version instead passes QUANTITY to
                // Utils.formatDecimal.
                lineText = "DISPATCH NOW: " + Math.round(line.QUANTITY);
                // The quantity text is passed to FullSizeString with a space filler and the slip
                // width, and the result is printed as its own line.
                String QtyFormated = Utils.FullSizeString(lineText, " ", GLOBAL_SESSION.SLIP_LINE_CHAR_TOTALS);

                // ADD THE MAIN DESCRIPTION
                SB.append(Utils.Cp1252String(Desc1.getBytes()));
                SB.append("\n");

                // ADD THE ITEM CODE
                SB.append(Utils.Cp1252String(itemCodeLine.getBytes()));
                SB.append("\n");

                // ADD THE QUANTITY TO DISPATCH
                SB.append(Utils.Cp1252String(QtyFormated.getBytes()));
                SB.append("\n");

                SB.append(PrinterCommands.V_ALIGN(1));
                SB.append(Utils.CharReplicate("-", GLOBAL_SESSION.SLIP_LINE_CHAR_TOTALS) + "\n");
                SB.append(PrinterCommands.V_ALIGN(0));
            }
            SB.append(PrinterCommands.RESET());
            SB.append(PrinterCommands.V_ALIGN(1));
            SB.append(PrinterCommands.V_ALIGN(0));

            SB.append(PrinterCommands.MASTER_SELECT(8));
            SB.append(PrinterCommands.V_ALIGN(1));
            // The count is details.size(), so every detail row handed in is counted; e.g. three
            // rows print "Lines Dispatched: 3" and an empty list prints 0.
            lineText = "Lines Dispatched: " + String.valueOf(details.size());
            // This line is written under MASTER_SELECT(8) and V_ALIGN(1); the RESET just below
            // clears that mode before the signature prompts.
            SB.append(Utils.FullSizeString_END(lineText, " ", GLOBAL_SESSION.SLIP_LINE_CHAR_TOTALS) + "\n");
            SB.append(PrinterCommands.V_ALIGN(0));

            SB.append(PrinterCommands.RESET());
            lineText = "Dispatched By : _______________";
            // nextLine(2) is sent before each prompt and nextLine(5) after the last, spacing out
            // the handwritten area and feeding paper ahead of the cut.
            SB.append(Utils.Cp1252String(PrinterCommands.nextLine(2)));
            SB.append(lineText);

            lineText = "Signature : ___________________";
            SB.append(Utils.Cp1252String(PrinterCommands.nextLine(2)));
            SB.append(lineText);
            SB.append(Utils.Cp1252String(PrinterCommands.nextLine(5)));

            SB.append(PrinterCommands.CARRIAGE_RETURN());

            // ESC 'P' 1 printer command
            SB.append(PrinterCommands.chr(PrinterCommands.ESC) + "P" + PrinterCommands.chr(1));

            SB.append(PrinterCommands.CUT_PAPER());

            // RESET THE PRINTER TO NORMAL
            SB.append(PrinterCommands.RESET());

        } catch (Exception e) {
            // fillInStackTrace only records the stack on the exception object, which is then
            // dropped; the method still returns SB with whatever was appended before the failure.
            e.fillInStackTrace();
        }
        return SB;
    }

    /**
     * Returns one HTML document. hdr must be non-null, since hdr.DISPATCHNO is read for the title
     * first, and details and isDuplicate must be non-null.
     */
    public static StringBuilder DispatchNote_WEB(int DocType, String isDuplicate, DEBDISPHDR hdr, List<DEBDISPDET> details, String TillNo, String TillCaption) {

        // Fragments are appended without newlines, so the finished document is one long line of
        // HTML.
        StringBuilder SB = new StringBuilder();
        try {
            SB.append("<!doctype html>");
            SB.append("<html>");
            SB.append("<head>");
            SB.append("  <meta charset='utf-8'>");
            SB.append("  <title>" + String.valueOf(hdr.DISPATCHNO) + "</title>");
            SB.append("  <style>");
            // The @page rule places "Page n of m" in the bottom-right page margin when the HTML is
            // rendered by an engine that supports CSS paged-media margin boxes.
            SB.append("      @page {@bottom-right {content: 'Page ' counter(page) ' of ' counter(pages)}}");
            SB.append("      table { width: 100%; }");
            // page-break-inside: avoid keeps a table row from being split across two printed
            // pages.
            SB.append("      tr, th, td { page-break-inside: avoid; }");
            SB.append("      tfoot, thead {  background: #ddd }");
            SB.append("      .bordered td, .bordered th { border: 1px solid #999; }");
            SB.append("      .invoice-box {width: 100%;margin: auto;  padding: 0;  border: 0 solid #eee; font-size: 14px; line-height: 16px; font-family: 'Helvetica Neue', Helvetica, Helvetica, Arial, sans-serif; color: #555;}");
            SB.append("      .invoice-box table { width: 100%; line-height: inherit; text-align: left; border-spacing: 0;  }");
            SB.append("      .invoice-box table td { padding: 5px; vertical-align: top }");
            SB.append("      .invoice-box table tr.top table td {padding-bottom: 10px }");
            SB.append("      .invoice-box table tr.top table td.title { font-size: 14px; line-height: 14px;  color: #333 }");
            SB.append("      .invoice-box table tr.information table td {padding-bottom: 10px }");
            SB.append("      .invoice-box table tr.heading td {background: #eee;  border-bottom: 1px solid #ddd;font-weight: 700 }");
            SB.append("      .invoice-box table tr.details td { padding-bottom: 10px  }");
            SB.append("      .invoice-box table tr.item td {border-bottom: 1px solid #eee }");
            SB.append("      .invoice-box table tr.item.last td { border-bottom: none}");
            SB.append("      .rtl { direction: rtl;font-family: Tahoma, 'Helvetica Neue', Helvetica, Helvetica, Arial, sans-serif }");
            SB.append("      .rtl table {text-align: right }");
            SB.append("      .clearfix::after {display: block;  clear: both;  content: \\\"\\\";    }");
            SB.append("  </style>");
            SB.append("");
            SB.append("</head>");
            SB.append("<body>");
            SB.append("  <section class='invoice-box'>");
            SB.append("      <table cellpadding ='0' cellspacing='0'>");
            SB.append("          <tr class='top' >");
            SB.append("              <td colspan ='3' >");
            SB.append("                  <table style='border:1px solid'>");
            SB.append("                      <tr>");
            SB.append("                          <td style='text-align:left;'>");
            SB.append("                              <h1>" + hdr.BRNAME + "</h1>");
            SB.append("                          </td>");
            SB.append("                          <td style='text-align:right;'>");
            SB.append("                              <h1>DISPATCH NOTE</h1>");
            // The same duplicate banner as the slip: "Y" in any letter case adds it.
            if (isDuplicate.equalsIgnoreCase("Y")) {
                SB.append("                              <h3>* DUPLICATE COPY *</h3>");
            }
            SB.append("                          </td>");
            SB.append("                      </tr>");
            SB.append("                  </table>");
            SB.append("              </td>");
            SB.append("          </tr>");

            SB.append("          <tr>");
            SB.append("              <td colspan ='2'>");
            // TillNo and TillCaption are shown as "[TillNo] - TillCaption"; DispatchNote_File
            // passes the user code and an empty caption, giving e.g. "Printed by: [U01] - ".
            SB.append("                  <p>Printed by: [" + TillNo + "] - " + TillCaption + "</p>");
            SB.append("              </td>");
            SB.append("              <td style='text-align:right;'>");
            // This timestamp is the moment the HTML is generated, formatted by
            // Utils.dateFullFormat, whereas the footer shows the source document's own date and
            // time from hdr.
            SB.append("                  <p>Date/Time: " + Utils.dateFullFormat.format(new Date()) + "</p>");
            SB.append("              </td>");
            SB.append("          </tr>");

            SB.append("          <tr class='information'>");
            SB.append("              <td colspan ='3' >");
            SB.append("                  <hr/><table cellpadding ='0' cellspacing='0'>");
            SB.append("                      <tr>");
            SB.append("                          <td style='text-align: left;'>");
            // FIRST DO THE ADDRESS
            StringBuilder address = new StringBuilder();
            if (!hdr.ADDRESS1.isEmpty()) {
                // Testing the builder's current text, not the part's position, is what stops a
                // leading "<br>" when ADDRESS1 is empty.
                if (!address.toString().isEmpty()) {
                    address.append(("<br>"));
                }
                address.append((hdr.ADDRESS1));
            }

            if (!hdr.ADDRESS2.isEmpty()) {
                if (!address.toString().isEmpty()) {
                    address.append(("<br>"));
                }
                address.append((hdr.ADDRESS2));
            }
            if (!hdr.ADDRESS3.isEmpty()) {
                if (!address.toString().isEmpty()) {
                    address.append(("<br>"));
                }
                address.append((hdr.ADDRESS3));
            }
            if (!hdr.ADDRESS4.isEmpty()) {
                if (!address.toString().isEmpty()) {
                    address.append(("<br>"));
                }
                address.append((hdr.ADDRESS4));
            }

            if (!hdr.POSTCODE.isEmpty()) {
                if (!address.toString().isEmpty()) {
                    address.append(("<br>"));
                }
                address.append((hdr.POSTCODE));
            }

            SB.append("                              <table style='width: inherit;'>");
            SB.append("                                  <tr>");
            SB.append("                                      <td style='text-align: right;vertical-align: top;'>Account:</td><td>" + hdr.ACCOUNT + "</td>");
            SB.append("                                  </tr>");
            SB.append("                                  <tr>");
            SB.append("                                      <td style='text-align: right;vertical-align: top;'>Customer Name:</td><td>" + hdr.NAME + "</td>");
            SB.append("                                  </tr>");
            SB.append("                                  <tr>");
            SB.append("                                      <td style='text-align: right;vertical-align: top;'>Delivery Address:</td><td>" + address.toString() + "</td>");
            SB.append("                                  </tr>");
            SB.append("                              </table>");
            SB.append("                          </td>");
            SB.append("                          <td style='text-align: right;vertical-align: top;'>");
            SB.append("                              <table style='width: inherit;float:right'>");
            SB.append("                                  <tr>");
            SB.append("                                      <td style='text-align: right;vertical-align: top;'>Dispatch Note No:</td><td>" + hdr.DISPATCHNO + "</td>");
            SB.append("                                  </tr>");
            SB.append("                                  <tr>");
            SB.append("                                      <td style='text-align: right;vertical-align: top;'>Dispatch Date:</td><td>" + hdr.DISPDATE + "</td>");
            SB.append("                                  </tr>");
            SB.append("                                  <tr>");
            // Unlike the slip, the warehouse and invoice rows are always written, so an empty WH
            // and WHNAME show " - " and an empty DOCNO leaves its cell blank.
            SB.append("                                      <td style='text-align: right;vertical-align: top;'>Warehouse:</td><td>" + hdr.WH + " - " + hdr.WHNAME + "</td>");
            SB.append("                                  </tr>");
            SB.append("                                  <tr>");
            SB.append("                                      <td style='text-align: right;vertical-align: top;'>Invoice No.:</td><td>" + hdr.DOCNO + "</td>");
            SB.append("                                  </tr>");
            SB.append("                              </table>");
            SB.append("                          </td>");
            SB.append("                      </tr>");
            SB.append("                  </table>");
            SB.append("              </td>");
            SB.append("          </tr>");

            SB.append("          <tr>");
            SB.append("              <td colspan ='3' >");
            SB.append("                  <table>");
            SB.append("                      <thead '>");
            SB.append("                          <tr>");
            SB.append("                              <th>Stock Code</th>");
            SB.append("                              <th>Description</th>");
            SB.append("                              <th>Invoice Quantity</th>");
            SB.append("                              <th>Dispatched Quantity</th>");
            SB.append("                              <th>Balance To Dispatch</th>");
            SB.append("                              <th>DISPATCH NOW</th>");
            SB.append("                              <th>Checked</th>");
            SB.append("                          </tr>");
            SB.append("                      </thead>");
            SB.append("                      <tbody>");

            // Each detail row gives one table row with seven cells matching the header columns; an
            // empty list leaves the tbody with no rows.
            for (DEBDISPDET main : details) {
                String stockcode = main.STOCKCODE;
                // Same override as the slip: a non-empty LINKCODE is shown in place of STOCKCODE.
                if (!main.LINKCODE.isEmpty()) {
                    stockcode = main.LINKCODE;
                }
                SB.append("<tr>");
                SB.append("  <td>" + stockcode + "</td>");
                SB.append("  <td>" + main.DESCRIPTION1 + "<br>" + main.DESCRIPTION2 + "</td>");
                // The three middle cells pair a quantity with a second measure beneath it: invoice
                // quantity with SQMBOX, dispatched quantity with NOOFBOX, balance with WEIGHT,
                // each passed through Utils.formatDecimal.
                SB.append("  <td>" + Utils.formatDecimal(main.INVQTY) + "<br><strong>SQM/Box</strong>: " + Utils.formatDecimal(main.SQMBOX) + "</td>");
                SB.append("  <td>" + Utils.formatDecimal(main.DISPATCHQTY) + "<br><strong>Boxes</strong>: " + Utils.formatDecimal(main.NOOFBOX) + "</td>");
                SB.append("  <td>" + Utils.formatDecimal(main.DISPATCHBALANCE) + "<br><strong>Weight</strong>: " + Utils.formatDecimal(main.WEIGHT) + "</td>");
                // QUANTITY goes through formatDecimal here, keeping decimals that the slip's
                // Math.round drops.
                SB.append("  <td>" + Utils.formatDecimal(main.QUANTITY) + "</td>");
                // The Checked column is a blank underline to be marked by hand.
                SB.append("  <td>_______</td>");
                SB.append("</tr>");
            }
            SB.append("                      </tbody>");
            SB.append("");
            SB.append("");
            SB.append("                  </table>");
            SB.append("              </td>");
            SB.append("          </tr>");

            SB.append("          <tr class='information'>");
            SB.append("              <td colspan ='3' >");
            SB.append("                  <hr/><table>");
            SB.append("                      <tr>");
            // Footer date, time and till come from the header's DOC_ fields, and the till number
            // gets the literal prefix "TILL"; e.g. DOC_TILL_NO "3" shows "User: TILL3".
            SB.append("                          <th colspan ='3'>Date: " + hdr.DOC_TRANSDATE + "      Time: " + hdr.DOC_TRANSTIME + "      User: TILL" + hdr.DOC_TILL_NO + "</th>");
            SB.append("                      </tr>");
            SB.append("                      <tr>");
            // An empty bordered cell 100px high, left as a box for writing on.
            SB.append("                          <th colspan ='3' style='border:1px solid;height:100px'></th>");
            SB.append("                      </tr>");
            SB.append("                      <tr>");
            SB.append("                          <th style='height:40px'>Dispatched By : __________________________</th>");
            SB.append("                          <th>Driver's Name : __________________________</th>");
            SB.append("                          <th>Vehicle Reg.No: __________________________</th>");
            SB.append("                      </tr>");
            SB.append("                      <tr>");
            SB.append("                          <th style='height:40px'>Signature: _____________________________</th>");
            SB.append("                          <th>Signature: _____________________________</th>");
            SB.append("                          <th></th>");
            SB.append("                      </tr>");
            SB.append("                  </table>");
            SB.append("              </td>");
            SB.append("          </tr>");

            SB.append("      </table>");
            SB.append("  </section>");
            SB.append("  </section>");

            SB.append("</body>");
            SB.append("</html>");

        } catch (Exception e) {
            // As in the slip builder, the exception is dropped; a null hdr fails at the title, so
            // the result is only "<!doctype html><html><head>" plus the meta line.
            e.fillInStackTrace();
        }
        return SB;
    }

    /**
     * Writes the HTML note to a file and returns its absolute path, or an empty string when
     * writing fails.
     */
    public static String DispatchNote_File(int intRowsLoaded, String isDuplicate, DEBDISPHDR hdr, List<DEBDISPDET> details) {
        // The file name depends only on DISPATCHNO, so generating the same note again overwrites
        // the earlier file; e.g. number 1042 gives dispatch_1042.html in java.io.tmpdir. hdr is
        // read here, outside the try, so a null hdr throws to the caller instead of being caught.
        java.io.File file = new java.io.File(System.getProperty("java.io.tmpdir"), "dispatch_" + hdr.DISPATCHNO + ".html");
        // The UTF-8 writer matches the charset declared in the page's meta tag, and
        // try-with-resources closes the stream even when the write fails.
        try (java.io.Writer out = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file), java.nio.charset.StandardCharsets.UTF_8)) {
            // intRowsLoaded is forwarded as DocType, and GLOBAL_SESSION.CURRENT_USERCODE is passed
            // as TillNo with an empty caption.
            out.write(DispatchNote_WEB(intRowsLoaded, isDuplicate, hdr, details, GLOBAL_SESSION.CURRENT_USERCODE, "").toString());
        } catch (java.io.IOException e) {
            // Only IOException is caught here; it returns an empty string in place of a path, so
            // callers must test for that before opening the file.
            return "";
        }
        return file.getAbsolutePath();
    }
}

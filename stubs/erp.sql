-- STAND-IN for the company's ERP database (PostgreSQL).
--
-- The real app talks over JDBC to the ERP's own database (control.ERPConnection, the database named by the
-- connection profile's Primary_DB_NAME). That database is not available here, so this script creates a small
-- stand-in with the tables and columns ERPConnection reads and writes, and a seed to work with:
--   company 01, branch 01 (with its branch-share row), warehouses 01 and 02,
--   user DISP01 / password 1234,
--   stock: CEM50 (normal), TIL6060 (tile, 1.44 SQM per box), KITBATH (kit of BASIN01 x1 + TAP01 x2),
--          DELIVERY (not flagged for dispatch),
--   invoices INV1001 (O), INV1002 (P, partly dispatched by dispatch note 1), INV1003 (O), INV1004 (O),
--            INV0999 (C),
--   branch parameters 1, 6, 183, 187 and user parameters for DISP01,
--   app versions of com.solrinix.gendispatch.
-- Re-runnable: it drops its tables first. Load into an empty database, e.g.
--   createdb -h 127.0.0.1 -U postgres erp && psql -h 127.0.0.1 -U postgres -d erp -v ON_ERROR_STOP=1 -f stubs/erp.sql

SET client_min_messages = warning;

DROP TABLE IF EXISTS debdispdet CASCADE;
DROP TABLE IF EXISTS debdisphdr CASCADE;
DROP TABLE IF EXISTS debinvdet CASCADE;
DROP TABLE IF EXISTS debinvhdr CASCADE;
DROP TABLE IF EXISTS stkkits CASCADE;
DROP TABLE IF EXISTS stkmaster CASCADE;
DROP TABLE IF EXISTS sysparameters CASCADE;
DROP TABLE IF EXISTS sysusers CASCADE;
DROP TABLE IF EXISTS syswh CASCADE;
DROP TABLE IF EXISTS sysbrshare CASCADE;
DROP TABLE IF EXISTS sysbranch CASCADE;
DROP TABLE IF EXISTS syscompany CASCADE;
DROP TABLE IF EXISTS appversions CASCADE;

-- Companies
CREATE TABLE syscompany (
    co      varchar(10)  PRIMARY KEY,
    coname  varchar(100) NOT NULL DEFAULT ''
);

-- Branches; lastdispatchno is the last dispatch note number given out in the branch
CREATE TABLE sysbranch (
    co             varchar(10)  NOT NULL REFERENCES syscompany(co),
    branch         varchar(10)  NOT NULL,
    brname         varchar(100) NOT NULL DEFAULT '',
    lastdispatchno integer      NOT NULL DEFAULT 0,
    PRIMARY KEY (co, branch)
);

-- Branch share settings: shstk = the branch whose stock this branch uses
CREATE TABLE sysbrshare (
    co      varchar(10) NOT NULL,
    branch  varchar(10) NOT NULL,
    shstk   varchar(10) NOT NULL DEFAULT '',
    PRIMARY KEY (co, branch),
    FOREIGN KEY (co, branch) REFERENCES sysbranch(co, branch)
);

-- Warehouses of a branch
CREATE TABLE syswh (
    co      varchar(10)  NOT NULL,
    branch  varchar(10)  NOT NULL,
    wh      varchar(10)  NOT NULL,
    whname  varchar(100) NOT NULL DEFAULT '',
    PRIMARY KEY (co, branch, wh),
    FOREIGN KEY (co, branch) REFERENCES sysbranch(co, branch)
);

-- Users
CREATE TABLE sysusers (
    usercode  varchar(20)  PRIMARY KEY,
    username  varchar(100) NOT NULL DEFAULT '',
    password  varchar(100) NOT NULL DEFAULT '',
    co        varchar(10)  NOT NULL,
    branch    varchar(10)  NOT NULL,
    FOREIGN KEY (co, branch) REFERENCES sysbranch(co, branch)
);

-- Parameters: usercode '' = branch parameter, else the user's parameter
CREATE TABLE sysparameters (
    co          varchar(10)  NOT NULL,
    branch      varchar(10)  NOT NULL,
    usercode    varchar(20)  NOT NULL DEFAULT '',
    paramno     integer      NOT NULL,
    paramvalue  varchar(255) NOT NULL DEFAULT '',
    PRIMARY KEY (co, branch, usercode, paramno)
);

-- Stock master; stocktype 'K' = kit, tileitem/dispatchitem 'Y'/'N'
CREATE TABLE stkmaster (
    co            varchar(10)   NOT NULL REFERENCES syscompany(co),
    stockcode     varchar(30)   NOT NULL,
    linkcode      varchar(30)   NOT NULL DEFAULT '',
    barcode       varchar(30)   NOT NULL DEFAULT '',
    description1  varchar(100)  NOT NULL DEFAULT '',
    description2  varchar(100)  NOT NULL DEFAULT '',
    stocktype     varchar(1)    NOT NULL DEFAULT 'S',
    tileitem      varchar(1)    NOT NULL DEFAULT 'N',
    sqmbox        numeric(12,4) NOT NULL DEFAULT 0,
    weight        numeric(12,4) NOT NULL DEFAULT 0,
    units         integer       NOT NULL DEFAULT 1,
    dispatchitem  varchar(1)    NOT NULL DEFAULT 'Y',
    PRIMARY KEY (co, stockcode)
);

-- Kit components (parent = the kit's stock code)
CREATE TABLE stkkits (
    co            varchar(10)   NOT NULL,
    parent        varchar(30)   NOT NULL,
    kitstockcode  varchar(30)   NOT NULL,
    kitlinkcode   varchar(30)   NOT NULL DEFAULT '',
    kitqty        numeric(12,4) NOT NULL DEFAULT 1,
    kitfixedcost  numeric(12,4) NOT NULL DEFAULT 0,
    kitproditem   varchar(1)    NOT NULL DEFAULT 'N',
    PRIMARY KEY (co, parent, kitstockcode),
    FOREIGN KEY (co, parent) REFERENCES stkmaster(co, stockcode),
    FOREIGN KEY (co, kitstockcode) REFERENCES stkmaster(co, stockcode)
);

-- Invoice headers; dispatchstatus O = open, P = partly dispatched, C = complete
CREATE TABLE debinvhdr (
    co              varchar(10)  NOT NULL,
    branch          varchar(10)  NOT NULL,
    txtp            varchar(10)  NOT NULL,
    docno           varchar(20)  NOT NULL,
    account         varchar(20)  NOT NULL DEFAULT '',
    name            varchar(100) NOT NULL DEFAULT '',
    docdate         date         NOT NULL,
    trantime        time         NOT NULL DEFAULT '00:00:00',
    tillno          integer      NOT NULL DEFAULT 0,
    dtouser         varchar(20)  NOT NULL DEFAULT '',
    address1        varchar(100) NOT NULL DEFAULT '',
    address2        varchar(100) NOT NULL DEFAULT '',
    address3        varchar(100) NOT NULL DEFAULT '',
    address4        varchar(100) NOT NULL DEFAULT '',
    telephone       varchar(30)  NOT NULL DEFAULT '',
    cellphone       varchar(30)  NOT NULL DEFAULT '',
    wh              varchar(10)  NOT NULL DEFAULT '',
    basetype        varchar(10)  NOT NULL DEFAULT '',
    baseref         varchar(20)  NOT NULL DEFAULT '',
    sourcebranch    varchar(10)  NOT NULL DEFAULT '',
    dispatchstatus  varchar(1)   NOT NULL DEFAULT 'O',
    PRIMARY KEY (co, branch, txtp, docno),
    FOREIGN KEY (co, branch) REFERENCES sysbranch(co, branch)
);

-- Invoice lines; lineid = the dispatch id the app carries; dispatchqty = quantity dispatched so far
CREATE TABLE debinvdet (
    lineid        serial        PRIMARY KEY,
    co            varchar(10)   NOT NULL,
    branch        varchar(10)   NOT NULL,
    txtp          varchar(10)   NOT NULL,
    docno         varchar(20)   NOT NULL,
    lineno        integer       NOT NULL,
    stockcode     varchar(30)   NOT NULL,
    linkcode      varchar(30)   NOT NULL DEFAULT '',
    description1  varchar(100)  NOT NULL DEFAULT '',
    description2  varchar(100)  NOT NULL DEFAULT '',
    wh            varchar(10)   NOT NULL DEFAULT '',
    quantity      numeric(12,4) NOT NULL DEFAULT 0,
    dispatchqty   numeric(12,4) NOT NULL DEFAULT 0,
    dispatchitem  varchar(1)    NOT NULL DEFAULT 'Y',
    UNIQUE (co, branch, txtp, docno, lineno),
    FOREIGN KEY (co, branch, txtp, docno) REFERENCES debinvhdr(co, branch, txtp, docno)
);

-- Dispatch notes
CREATE TABLE debdisphdr (
    co           varchar(10)  NOT NULL,
    branch       varchar(10)  NOT NULL,
    dispatchno   integer      NOT NULL,
    dispdate     varchar(10)  NOT NULL DEFAULT '',
    disptime     varchar(8)   NOT NULL DEFAULT '',
    account      varchar(20)  NOT NULL DEFAULT '',
    name         varchar(100) NOT NULL DEFAULT '',
    txtp         varchar(10)  NOT NULL,
    docno        varchar(20)  NOT NULL,
    address1     varchar(100) NOT NULL DEFAULT '',
    address2     varchar(100) NOT NULL DEFAULT '',
    address3     varchar(100) NOT NULL DEFAULT '',
    address4     varchar(100) NOT NULL DEFAULT '',
    postcode     varchar(20)  NOT NULL DEFAULT '',
    telephone    varchar(30)  NOT NULL DEFAULT '',
    cellphone    varchar(30)  NOT NULL DEFAULT '',
    notes        text         NOT NULL DEFAULT '',
    wh           varchar(10)  NOT NULL DEFAULT '',
    frombranch   varchar(10)  NOT NULL DEFAULT '',
    sourcetxtp   varchar(10)  NOT NULL DEFAULT '',
    sourcedocno  varchar(20)  NOT NULL DEFAULT '',
    dtouser      varchar(20)  NOT NULL DEFAULT '',
    dto          timestamp    NOT NULL DEFAULT now(),
    PRIMARY KEY (co, branch, dispatchno),
    FOREIGN KEY (co, branch, txtp, docno) REFERENCES debinvhdr(co, branch, txtp, docno)
);

-- Dispatch note lines
CREATE TABLE debdispdet (
    co            varchar(10)   NOT NULL,
    branch        varchar(10)   NOT NULL,
    dispatchno    integer       NOT NULL,
    lineno        integer       NOT NULL,
    dispatchid    integer       NOT NULL REFERENCES debinvdet(lineid),
    stockcode     varchar(30)   NOT NULL,
    linkcode      varchar(30)   NOT NULL DEFAULT '',
    description1  varchar(100)  NOT NULL DEFAULT '',
    description2  varchar(100)  NOT NULL DEFAULT '',
    wh            varchar(10)   NOT NULL DEFAULT '',
    quantity      numeric(12,4) NOT NULL DEFAULT 0,
    invqty        numeric(12,4) NOT NULL DEFAULT 0,
    units         integer       NOT NULL DEFAULT 1,
    weight        numeric(12,4) NOT NULL DEFAULT 0,
    tileitem      varchar(1)    NOT NULL DEFAULT 'N',
    sqmbox        numeric(12,4) NOT NULL DEFAULT 0,
    noofbox       numeric(12,4) NOT NULL DEFAULT 0,
    PRIMARY KEY (co, branch, dispatchno, lineno),
    FOREIGN KEY (co, branch, dispatchno) REFERENCES debdisphdr(co, branch, dispatchno)
);

-- App versions the ERP lists (newest = latest released)
CREATE TABLE appversions (
    id        serial      PRIMARY KEY,
    appid     varchar(100) NOT NULL,
    version   varchar(30)  NOT NULL,
    released  timestamp    NOT NULL DEFAULT now()
);

-- ---------------------------------------------------------------- seed

INSERT INTO syscompany (co, coname) VALUES ('01', 'Demo Building Supplies');

INSERT INTO sysbranch (co, branch, brname, lastdispatchno) VALUES ('01', '01', 'Main Branch', 1);

INSERT INTO sysbrshare (co, branch, shstk) VALUES ('01', '01', '01');

INSERT INTO syswh (co, branch, wh, whname) VALUES
    ('01', '01', '01', 'Main Warehouse'),
    ('01', '01', '02', 'Yard');

INSERT INTO sysusers (usercode, username, password, co, branch) VALUES
    ('DISP01', 'Dispatch Clerk', '1234', '01', '01');

-- Branch parameters: 1 default WH, 6 price code, 183 check on hand, 187 validate barcode before edit
INSERT INTO sysparameters (co, branch, usercode, paramno, paramvalue) VALUES
    ('01', '01', '', 1, '01'),
    ('01', '01', '', 6, '01'),
    ('01', '01', '', 183, 'N'),
    ('01', '01', '', 187, 'N');
-- User parameters of DISP01
INSERT INTO sysparameters (co, branch, usercode, paramno, paramvalue) VALUES
    ('01', '01', 'DISP01', 1, '01'),
    ('01', '01', 'DISP01', 6, '01');

INSERT INTO stkmaster (co, stockcode, linkcode, barcode, description1, description2, stocktype, tileitem, sqmbox, weight, units, dispatchitem) VALUES
    ('01', 'CEM50',    'CEM50-PPC',  '6001234500011', 'Cement 50kg',             'PPC Surebuild', 'S', 'N', 0,    50,   1, 'Y'),
    ('01', 'TIL6060',  'TIL6060-GR', '6001234500028', 'Floor Tile 600x600 Grey', 'Matt',          'S', 'Y', 1.44, 28.5, 1, 'Y'),
    ('01', 'KITBATH',  '',           '6001234500035', 'Bathroom Basin Set',      'Kit',           'K', 'N', 0,    0,    1, 'Y'),
    ('01', 'BASIN01',  'BASIN01-W',  '6001234500042', 'Wash Basin White',        '',              'S', 'N', 0,    12,   1, 'Y'),
    ('01', 'TAP01',    'TAP01-CH',   '6001234500059', 'Basin Mixer Tap Chrome',  '',              'S', 'N', 0,    1.2,  1, 'Y'),
    ('01', 'DELIVERY', '',           '',              'Delivery Fee',            'Service',       'S', 'N', 0,    0,    1, 'N');

INSERT INTO stkkits (co, parent, kitstockcode, kitlinkcode, kitqty, kitfixedcost, kitproditem) VALUES
    ('01', 'KITBATH', 'BASIN01', 'BASIN01-W', 1, 450.00, 'Y'),
    ('01', 'KITBATH', 'TAP01',   'TAP01-CH',  2, 120.00, 'Y');

INSERT INTO debinvhdr (co, branch, txtp, docno, account, name, docdate, trantime, tillno, dtouser,
                       address1, address2, address3, address4, telephone, cellphone, wh, dispatchstatus) VALUES
    ('01', '01', 'INV', 'INV0999', 'ACC001', 'Acme Builders',    '2025-01-20', '09:15:00', 1, 'TILL1',
     '12 Main Road', 'Industria', 'Springfield', '', '011 555 0101', '082 555 0101', '01', 'C'),
    ('01', '01', 'INV', 'INV1001', 'ACC001', 'Acme Builders',    '2025-02-03', '10:00:00', 1, 'TILL1',
     '12 Main Road', 'Industria', 'Springfield', '', '011 555 0101', '082 555 0101', '01', 'O'),
    ('01', '01', 'INV', 'INV1002', 'ACC002', 'Bright Homes',     '2025-02-04', '11:30:00', 2, 'TILL2',
     '7 Oak Street', 'Northcliff', 'Springfield', '', '011 555 0202', '083 555 0202', '01', 'P'),
    ('01', '01', 'INV', 'INV1003', 'CASH',   'Cash Customer',    '2025-02-05', '08:45:00', 1, 'TILL1',
     '', '', '', '', '', '', '01', 'O'),
    ('01', '01', 'INV', 'INV1004', 'ACC003', 'Coastal Renovations', '2025-02-06', '14:20:00', 2, 'TILL2',
     '3 Harbour Way', 'Bayside', 'Port Town', '', '021 555 0303', '084 555 0303', '02', 'O');

INSERT INTO debinvdet (co, branch, txtp, docno, lineno, stockcode, linkcode, description1, description2, wh, quantity, dispatchqty, dispatchitem) VALUES
    -- INV0999: complete
    ('01', '01', 'INV', 'INV0999', 1, 'CEM50',    'CEM50-PPC',  'Cement 50kg',             'PPC Surebuild', '01', 5,     5,    'Y'),
    ('01', '01', 'INV', 'INV0999', 2, 'DELIVERY', '',           'Delivery Fee',            'Service',       '01', 1,     0,    'N'),
    -- INV1001: open
    ('01', '01', 'INV', 'INV1001', 1, 'CEM50',    'CEM50-PPC',  'Cement 50kg',             'PPC Surebuild', '01', 10,    0,    'Y'),
    ('01', '01', 'INV', 'INV1001', 2, 'TIL6060',  'TIL6060-GR', 'Floor Tile 600x600 Grey', 'Matt',          '01', 14.4,  0,    'Y'),
    ('01', '01', 'INV', 'INV1001', 3, 'DELIVERY', '',           'Delivery Fee',            'Service',       '01', 1,     0,    'N'),
    -- INV1002: partly dispatched (dispatch note 1)
    ('01', '01', 'INV', 'INV1002', 1, 'CEM50',    'CEM50-PPC',  'Cement 50kg',             'PPC Surebuild', '01', 20,    8,    'Y'),
    ('01', '01', 'INV', 'INV1002', 2, 'TIL6060',  'TIL6060-GR', 'Floor Tile 600x600 Grey', 'Matt',          '01', 28.8,  14.4, 'Y'),
    ('01', '01', 'INV', 'INV1002', 3, 'KITBATH',  '',           'Bathroom Basin Set',      'Kit',           '01', 2,     0,    'Y'),
    -- INV1003: open, with a kit and a line whose stock is not a dispatch item
    ('01', '01', 'INV', 'INV1003', 1, 'KITBATH',  '',           'Bathroom Basin Set',      'Kit',           '01', 1,     0,    'Y'),
    ('01', '01', 'INV', 'INV1003', 2, 'CEM50',    'CEM50-PPC',  'Cement 50kg',             'PPC Surebuild', '02', 5,     0,    'Y'),
    ('01', '01', 'INV', 'INV1003', 3, 'DELIVERY', '',           'Delivery Fee',            'Service',       '01', 1,     0,    'Y'),
    -- INV1004: open, warehouse 02
    ('01', '01', 'INV', 'INV1004', 1, 'TIL6060',  'TIL6060-GR', 'Floor Tile 600x600 Grey', 'Matt',          '02', 43.2,  0,    'Y'),
    ('01', '01', 'INV', 'INV1004', 2, 'CEM50',    'CEM50-PPC',  'Cement 50kg',             'PPC Surebuild', '02', 12,    0,    'Y');

INSERT INTO debdisphdr (co, branch, dispatchno, dispdate, disptime, account, name, txtp, docno,
                        address1, address2, address3, telephone, cellphone, wh, frombranch, sourcetxtp, sourcedocno, dtouser) VALUES
    ('01', '01', 1, '2025-02-04', '15:00:00', 'ACC002', 'Bright Homes', 'INV', 'INV1002',
     '7 Oak Street', 'Northcliff', 'Springfield', '011 555 0202', '083 555 0202', '01', '01', 'INV', 'INV1002', 'DISP01');

INSERT INTO debdispdet (co, branch, dispatchno, lineno, dispatchid, stockcode, linkcode, description1, description2, wh, quantity, invqty, units, weight, tileitem, sqmbox, noofbox)
SELECT '01', '01', 1, d.lineno, d.lineid, d.stockcode, d.linkcode, d.description1, d.description2, d.wh, d.dispatchqty, d.quantity,
       s.units, s.weight, s.tileitem, s.sqmbox, CASE WHEN s.tileitem = 'Y' THEN ceil(d.dispatchqty / s.sqmbox) ELSE 0 END
FROM debinvdet d JOIN stkmaster s ON s.co = d.co AND s.stockcode = d.stockcode
WHERE d.co = '01' AND d.branch = '01' AND d.txtp = 'INV' AND d.docno = 'INV1002' AND d.dispatchqty > 0;

INSERT INTO appversions (appid, version, released) VALUES
    ('com.solrinix.gendispatch', '3.47.49', '2024-11-01 08:00:00'),
    ('com.solrinix.gendispatch', '3.47.51', '2025-01-15 08:00:00');

-- The rows the program needs to start, for the database of jdbc.properties (MariaDB, database mip):
--   mysql -h 127.0.0.1 -u root mip < src/main/webapp/WEB-INF/seed.sql
-- run from the checkout (the data folder installdir, opt/mkey, is stored relative to it, as the tests run from
-- there; the self-upgrade finds its opt/update and opt/updatelogs beside it, as in the product's /opt/mkey
-- layout); to store another folder, as the start in the servlet container (whose working folder is its own) does:
--   (echo "SET @installdir='$PWD/opt/mkey';"; cat src/main/webapp/WEB-INF/seed.sql) | mysql -h 127.0.0.1 -u root mip
-- It can run before the first start: the tables it fills are created here when missing, as Hibernate's hbm2ddl
-- makes them from the entities (minus NOT NULL); hbm2ddl "update" adds any column an entity gains later and
-- every other table. Fixed ids and INSERT IGNORE: running it again changes nothing but the data folder, which is
-- set to the one given.
-- Login of the seeded user: enterprise code "demo", user "demo", password "demo123", client app "mipdemo".

SET @installdir = IFNULL(@installdir, 'opt/mkey');

CREATE TABLE IF NOT EXISTS mip_config (id varchar(255) not null, adminmailconfig longtext, clientversion varchar(255), dpconfig longtext, enablecreateuser bit, enablemultienterprise bit, gegwConfig longtext, installdir varchar(255), lbsconfig longtext, mmsConfig varchar(255), name varchar(255), partnerid varchar(255), projectname varchar(255), projectversion varchar(255), serverip varchar(255), smsconfig longtext, socketconfig longtext, updaterconfig varchar(255), usetruename bit, ussdconfig longtext, wapconfig longtext, primary key (id)) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS mip_branch (id varchar(255) not null, branchname varchar(255), comment_ longtext, createtime datetime, enable bit, enterprisecode varchar(255), enterpriseid varchar(255), groupid varchar(255), isict integer, logincode varchar(255), modifytime datetime, orders_ integer, parentid varchar(255), shortname varchar(255), ssoid varchar(255), primary key (id)) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS mip_sysuser (id varchar(255) not null, MSN varchar(255), QQ varchar(255), birthday varchar(255), birthplace varchar(255), branchid varchar(255), c1 varchar(255), c2 varchar(255), c3 varchar(255), c4 varchar(255), c5 varchar(255), city varchar(255), comment_ longtext, companytel varchar(255), createtime datetime, education varchar(255), email varchar(255), enable bit, enterpriseid varchar(255), errorcount integer, errortime datetime, hometel varchar(255), idno varchar(255), idtype varchar(255), iscontact integer, isdelcert bit, ismipssluser bit, ismipuser bit, isonline bit, iswork bit, lastactivitytime datetime, lastlogin varchar(255), limittime datetime, logincount integer, logintype varchar(255), mobile varchar(255), mobiletypeid varchar(255), modifytime datetime, mscVersion integer, nationality varchar(255), need_emn bit, operatingSysuser varchar(255), orders_ integer, origo varchar(255), password varchar(255), photo varchar(255), political_status varchar(255), position varchar(255), quickto varchar(255), quota integer, school varchar(255), send integer, servicenum varchar(255), sex integer, short_num varchar(255), ssoid varchar(255), truename varchar(255), user_mobiletypeid varchar(255), username varchar(255), usertype varchar(255), primary key (id)) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS mip_client_app (id varchar(255) not null, accounttype varchar(255), appid varchar(255), appname varchar(255), authmethod varchar(255), bindconfig varchar(255), bsaddusertype varchar(255), comment_ longtext, createtime datetime, enablesso integer, enterprisecode varchar(255), enterpriseid varchar(255), mmsbyday integer, mmslimit integer, nickname varchar(255), online_ longtext, producttype integer, runable varchar(255), serialnumber varchar(255), smsbyday integer, smslimit integer, ssotype varchar(255), ssourl varchar(255), subscode varchar(255), synenable varchar(255), tocuserCount integer, primary key (id)) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS mip_userofapp (id varchar(255) not null, appid varchar(255), apppassword varchar(255), appusername varchar(255), userid varchar(255), username varchar(255), primary key (id)) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS mip_role (id varchar(255) not null, comment_ longtext, enterpriseid varchar(255), rolename varchar(255), primary key (id)) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS mip_user_role (id varchar(255) not null, branchid varchar(255), roleid varchar(255), userid varchar(255), primary key (id)) ENGINE=InnoDB;

-- the single configuration row: data folder, the MSC socket server on 127.0.0.1:15222 (SocketConfig), the
-- document preview settings (DpConfig: the LibreOffice/OpenOffice listener), the admin mail setting (none; the row
-- takes a change only with all its settings)
INSERT IGNORE INTO mip_config (id, name, projectname, projectversion, clientversion, installdir, serverip, partnerid,
	enablemultienterprise, enablecreateuser, usetruename, socketconfig, dpconfig, adminmailconfig)
VALUES ('00000000000000000000000000000c01', 'MIP', 'MIP', '1.0', '1.0', @installdir, '127.0.0.1', '',
	0, 1, 0,
	'<socket><socketip>127.0.0.1</socketip><mipserverport>15222</mipserverport><enablessl>false</enablessl><pollthreadcount>10</pollthreadcount></socket>',
	'<dpconfig><openofficeip>127.0.0.1</openofficeip><openofficeport>8100</openofficeport><pagecharcount>1500</pagecharcount></dpconfig>',
	'<adminmailconfig/>');
UPDATE mip_config SET installdir = @installdir WHERE id = '00000000000000000000000000000c01';

-- an enterprise (a top branch: no parent; enterpriseid is its own id)
INSERT IGNORE INTO mip_branch (id, branchname, shortname, parentid, orders_, enable, enterprisecode, enterpriseid,
	logincode, isict, createtime, modifytime)
VALUES ('00000000000000000000000000000e01', 'Demo Enterprise', 'Demo', NULL, 0, 1, 'demo', '00000000000000000000000000000e01',
	'demo', 0, NOW(), NOW());

-- the role every user gets (MipRole.CommonUserRoleId)
INSERT IGNORE INTO mip_role (id, rolename, comment_, enterpriseid)
VALUES ('00000000000000000000000000000001', 'Common user', 'The role of every user', NULL);

-- a user of the enterprise; the password is stored as login checks it: base64 of the MD5 of its UTF-8 bytes
INSERT IGNORE INTO mip_sysuser (id, username, password, truename, branchid, enterpriseid, usertype, mobile, email,
	enable, ismipuser, iscontact, isonline, iswork, isdelcert, ismipssluser, need_emn, errorcount, logincount,
	mscVersion, quota, send, sex, orders_, createtime, modifytime)
VALUES ('00000000000000000000000000000u01', 'demo', TO_BASE64(UNHEX(MD5('demo123'))), 'Demo User',
	'00000000000000000000000000000e01', '00000000000000000000000000000e01', 'CLIENT', '13800000000', 'demo@localhost',
	1, 1, 1, 0, 0, 0, 0, 0, 0, 0,
	0, 0, 0, 0, 0, NOW(), NOW());

INSERT IGNORE INTO mip_user_role (id, userid, roleid, branchid)
VALUES ('00000000000000000000000000000r01', '00000000000000000000000000000u01', '00000000000000000000000000000001',
	'00000000000000000000000000000e01');

-- a client app of the enterprise that logs users in against the users above (standard account, no binding)
INSERT IGNORE INTO mip_client_app (id, appid, appname, nickname, enterpriseid, enterprisecode, runable, accounttype,
	ssotype, enablesso, bindconfig, producttype, tocuserCount, online_, synenable, comment_, smslimit, smsbyday,
	mmslimit, mmsbyday, createtime)
VALUES ('00000000000000000000000000000a01', 'mipdemo', 'Demo app', 'Demo', '00000000000000000000000000000e01', 'demo',
	'0', 'auth_by_standard', 'mip', 0,
	'<bindConfig><enableBind>false</enableBind><enableForceMode>false</enableForceMode><enableFreeMode>false</enableFreeMode><enableAutoBind>false</enableAutoBind><bindMobileDevice>false</bindMobileDevice><bindMobileCard>false</bindMobileCard></bindConfig>',
	0, 0, '0', '0', '', 0, 0, 0, 0, NOW());

INSERT IGNORE INTO mip_userofapp (id, appid, userid, username)
VALUES ('00000000000000000000000000000o01', 'mipdemo', '00000000000000000000000000000u01', 'demo');

-- the enterprise's administrator (one per enterprise), who logs in at /default_ecmanager.jsp with the enterprise
-- code "demo", user "demoadmin", password "demoadmin123", stored as MipEnterpriseAdminServiceImpl.login checks it
CREATE TABLE IF NOT EXISTS mip_enterprise_admin (id varchar(255) not null, enterpriseid varchar(255), password varchar(255), username varchar(255), primary key (id)) ENGINE=InnoDB;

INSERT IGNORE INTO mip_enterprise_admin (id, enterpriseid, username, password)
VALUES ('00000000000000000000000000000m01', '00000000000000000000000000000e01', 'demoadmin', TO_BASE64(UNHEX(MD5('demoadmin123'))));

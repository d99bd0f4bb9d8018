-- 只由 SQL 读的表, 以及空库的初始数据; 实体的表由 io.v.nutz.sys.models 建
CREATE TABLE IF NOT EXISTS sys_union (id VARCHAR(32) PRIMARY KEY, unionname VARCHAR(100));
CREATE TABLE IF NOT EXISTS sys_role_menu (roleId VARCHAR(32), menuId VARCHAR(32));
CREATE TABLE IF NOT EXISTS audit_state (stateId INT PRIMARY KEY, stateName VARCHAR(50), stateColor VARCHAR(20));
CREATE TABLE IF NOT EXISTS condolence (id VARCHAR(32) PRIMARY KEY, apply_time DATETIME, manager VARCHAR(32));
CREATE TABLE IF NOT EXISTS zgfw_knbf (id VARCHAR(32) PRIMARY KEY, sqsj DATETIME, sqr VARCHAR(32));
CREATE TABLE IF NOT EXISTS fw_rxdj (dj_id VARCHAR(32) PRIMARY KEY, dj_tbrq DATETIME, dj_jzgid VARCHAR(32), dj_year VARCHAR(4));
CREATE TABLE IF NOT EXISTS proposal_info (id VARCHAR(32) PRIMARY KEY, createUser VARCHAR(32), createTime DATETIME);
CREATE TABLE IF NOT EXISTS activity_school (id VARCHAR(32) PRIMARY KEY, startTime DATETIME);
CREATE TABLE IF NOT EXISTS activity_school_apply (activityId VARCHAR(32), userId VARCHAR(32));
CREATE TABLE IF NOT EXISTS hd_wm_sbxx (hdid VARCHAR(32), hdsbrid VARCHAR(32), hdsbsj DATETIME);
CREATE TABLE IF NOT EXISTS hd_ca_sbxx (hdid VARCHAR(32), sbr VARCHAR(32), sbsj DATETIME);
CREATE TABLE IF NOT EXISTS activity_bx (id VARCHAR(32) PRIMARY KEY, user_id VARCHAR(32), apply_time DATETIME);
CREATE OR REPLACE VIEW `user` AS SELECT u.id, u.username, u.loginname, u.mobile, unit.unionid, un.unionname
    FROM sys_user u LEFT JOIN sys_unit unit ON u.unitid = unit.id LEFT JOIN sys_union un ON unit.unionid = un.id;

INSERT INTO audit_state (stateId, stateName, stateColor) VALUES
    (1200, '校级工会审核中', '#E6A23C'), (1250, '校级工会审核未通过', '#F56C6C'), (1300, '审核通过', '#67C23A');

INSERT INTO sys_union (id, unionname) VALUES ('union01', '校工会');
INSERT INTO sys_unit (id, name, unionid) VALUES ('unit01', '校机关', 'union01');
INSERT INTO sys_user (id, loginname, username, mobile, unitid, locked) VALUES ('admin', 'admin', '系统管理员', '13800000000', 'unit01', 0);

INSERT INTO sys_role (id, name, code) VALUES ('sysadmin', '系统管理员', 'sysadmin'),
    ('26fa82e6f7dd4641aa1655d9fa5c875a', '主席', 'ghwyh01'), ('3dad064faf134a6fb6ec3437ff2e09e2', '常务副主席', 'ghwyh02'),
    ('3a87d9e925174f59bbbe86fcf2be3a91', '副主席', 'ghwyh03'), ('a48e3049aca5414b9cbc42174bb29567', '成员', 'ghwyh04'),
    ('09a14a13f0e4490e8fea95d20fdc4066', '主任', 'jfscwyh01'), ('f431140e20b2484489158de03f91c83a', '副主任', 'jfscwyh02'),
    ('8c92538a928c4d4bb827a18f84fe6f98', '成员', 'jfscwyh03'),
    ('ba09a540ec2f46d18dac2f2f8b33908a', '主任', 'njzgwyh01'), ('100c6e52c8ff4ba397b9bfd0a9310f18', '副主任', 'njzgwyh02'),
    ('8525916274ce4c54b94b28d87e701f79', '成员', 'njzgwyh03'),
    ('53dcf219e5084bc99d5773aa097f8475', '主任', 'zytjwyh01'), ('cb0648154cb34089b4e050b21e5b29aa', '副主任', 'zytjwyh02'),
    ('0d995a4a17264b4abcbd3fdca74fe05e', '成员', 'zytjwyh03'),
    ('gh01', '工会主席', 'gh01'), ('gh02', '工会常务副主席', 'gh02'), ('gh03', '工会副主席', 'gh03'),
    ('gh04', '工会委员', 'gh04'), ('gh05', '经审委主任', 'gh05'), ('gh06', '女工委主任', 'gh06'),
    ('gh07', '组织委员', 'gh07'), ('gh08', '宣传委员', 'gh08'), ('gh09', '文体委员', 'gh09'),
    ('gh10', '工会秘书长', 'gh10'), ('gh11', '经审委委员', 'gh11'), ('gh12', '女工委委员', 'gh12'),
    ('gh13', '工会专职副主席', 'gh13');
INSERT INTO sys_user_role (userId, roleId) VALUES ('admin', 'sysadmin');

INSERT INTO sys_menu (id, name, href, permission) VALUES
    ('caredata', '教职工关怀数据', '/platform/caredata/staff', 'caredata.staff'),
    ('appMenu', 'App 菜单管理', '/platform/sys/appMenu', 'sys.appMenu.list'),
    ('gx', '高校管理', '/platform/sys/gx', 'sys.manager.gx'),
    ('officeTemplate', 'Office 模板管理', '/platform/sys/officeTemplate', 'sys.manager.officeTemplate'),
    ('gdhJc', '工代会届次管理', '/platform/sys/gdh/jc', 'sys.organization.gdh.jc'),
    ('gdhWyh', '工会委员会', '/platform/sys/gdh/ghwyh', 'sys.organization.gdh.wyh'),
    ('gdhJfscwyh', '经费审查委员会', '/platform/sys/gdh/jfscwyh', 'sys.organization.gdh.jfscwyh'),
    ('gdhNjzgwyh', '女教职工委员会', '/platform/sys/gdh/njzgwyh', 'sys.organization.gdh.njzgwyh'),
    ('gdhZytjwyh', '争议调解委员会', '/platform/sys/gdh/zytjwyh', 'sys.organization.gdh.zytjwyh');
INSERT INTO sys_role_menu (roleId, menuId) SELECT 'sysadmin', id FROM sys_menu;

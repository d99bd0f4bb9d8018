/*
 * Maps sys_office_template, a template record holding a name, a code and the path of its file, and
 * extends BaseModel.
 */
package io.v.nutz.sys.models;

import cn.wizzer.framework.base.model.BaseModel;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * Office 模板, 文件存于 FTP
 */
@Table("sys_office_template")
public class Sys_office_template extends BaseModel {

    /**
     * The key is generated by uuid() before insert.
     */
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    @Column
    private String templateName;
    @Column
    private String templateCode;
    @Column
    private String templatePath;

    public String getId() {
        return id;
    }

    public String getTemplateCode() {
        return templateCode;
    }

    public String getTemplatePath() {
        return templatePath;
    }
}

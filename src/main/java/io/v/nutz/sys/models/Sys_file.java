/*
 * Maps sys_file rows to their stored file path; the id has no generator annotation.
 */
package io.v.nutz.sys.models;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

@Table("sys_file")
public class Sys_file {

    @Name
    private String id;
    @Column
    private String filepath;

    public String getFilepath() {
        return filepath;
    }
}

/*
 * Extends the Nutz Cnd with chaining helpers that return CndPlus: sorting taken from a PageForm,
 * and conditions that are skipped when their value is empty.
 */
package io.v.nutz.dao;

import io.v.nutz.base.utils.PageUtil;
import io.v.nutz.modules.models.PageForm;

import java.util.regex.Pattern;

import org.nutz.dao.Cnd;
import org.nutz.lang.Lang;
import org.nutz.lang.Strings;

public class CndPlus extends Cnd {

    /**
     * A bare identifier, optionally qualified by one alias, such as u.name; anything with spaces,
     * quotes or a second dot fails.
     */
    private static final Pattern COLUMN_NAME = Pattern.compile("^[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?$");

    public static CndPlus create() {
        return new CndPlus();
    }

    /**
     * Returns CndPlus instead of Cnd so that calls can keep chaining into these helpers.
     */
    public CndPlus and(String name, String op, Object value) {
        super.and(name, op, value);
        return this;
    }

    /**
     * 是否列名(可带表别名), 请求中的字段名须经此检查才可拼入 SQL
     */
    public static boolean isColumnName(String name) {
        return name != null && COLUMN_NAME.matcher(name).matches();
    }

    /**
     * 按表单排序, 排序字段须是列名
     */
    public CndPlus and(PageForm pageForm) {
        String name = pageForm.getPageOrderName();
        // A missing or invalid sort field is ignored and no ordering is added.
        if (isColumnName(name)) {
            orderBy(name, PageUtil.getOrder(pageForm.getPageOrderBy()));
        }
        return this;
    }

    /**
     * 值为空(null、空串、空数组)时不加此条件
     */
    public CndPlus andExcludeEmpty(String name, String op, Object value) {
        // A CharSequence that holds only whitespace is skipped as well.
        if (!Lang.isEmpty(value) && !(value instanceof CharSequence && Strings.isBlank((CharSequence) value))) {
            and(name, op, value);
        }
        return this;
    }
}

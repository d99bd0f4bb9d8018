/*
 * Accepts an encrypted, Base64-encoded JSON payload and decrypts it. When a user matches the
 * payload's mobile or papersnumber, that user is logged in with the APP origin. The redirect to
 * the mobile home page happens whether or not a user matched. Any failure while decoding, parsing
 * or logging in sends the browser to the 500 page instead.
 */
package io.v.nutz.web.controllers.platform.sys;

import cn.hutool.core.codec.Base64;
import cn.hutool.crypto.digest.MD5;
import cn.hutool.crypto.symmetric.AES;

import io.v.nutz.base.utils.LoginUtil;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.web.commons.base.Globals;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/platform/provinceOrigin")
public class SysProvinceLoginController {

    @Inject
    private Dao dao;

    @Inject
    private LoginUtil loginUtil;

    @At("/auth")
    @Ok("re")
    public Object auth(String encrypt, HttpServletRequest request, HttpSession session) {
        try {

            String key = "YOUR_SECRET_KEY";
            // The parameter is Base64-decoded to a string, which AES.decryptStr decodes again
            // (Hutool accepts Hex or Base64 there) before decrypting it to JSON text.
            String decrypt = decrypt(Base64.decodeStr(encrypt), key);

            NutMap nutMap = Json.fromJson(NutMap.class, decrypt);

            // 自动登录
            Cnd cnd = Cnd.NEW().orEX("mobile", "=", nutMap.getString("mobile")).orEX("idcard", "=", nutMap.getString("papersnumber"));
            // orEX drops a condition whose value is empty. A payload with neither field therefore
            // leaves the Cnd empty, and no user is fetched instead of an unfiltered row.
            Sys_user user = cnd.where().isEmpty() ? null : dao.fetch(Sys_user.class, cnd);

            if (user != null) {
                loginUtil.doLogin(user.getLoginname(), request, session, LoginUtil.LoginOrigin.APP);
            }

            return ">>:" + Globals.AppDomain + "/mobile/index";

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ">>:" + Globals.AppDomain + "/platform/home/500";
    }

    //密钥可以是16,24,32位
    private String decrypt(String data, String key) {
        // The key string is hashed with MD5 into 16 bytes, so any key length yields an AES-128
        // key.
        byte[] bytes = secureBytes(key);
        AES aes = new AES(bytes);
        return aes.decryptStr(data);
    }

    private byte[] secureBytes(String key) {
        MD5 md5 = MD5.create();
        return md5.digest(key);
    }
}

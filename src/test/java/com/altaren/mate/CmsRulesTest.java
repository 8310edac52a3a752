/*
 * Checks two CMS rules through package-private access: the request signature ignores map order,
 * and saving a preferred server sets the build's server type and records the server id on the
 * local CMS server.
 */
package com.altaren.mate;

import static org.junit.Assert.assertEquals;

import com.altaren.base.crypto.Hex;
import com.fenvorio.g10184.quick.GameHarness;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CmsRulesTest extends GameHarness {
    /**
     * Game parameters as the CMS classes read them, built from JSON rather than from the game info
     * asset.
     */
    private static Param param() throws Exception {
        Param param = new Param();
        param.update(new JSONObject().put("UZONE_APPID", "10184").put("UZONE_OPID", "1001")
                .put("UZONE_APPKEY", "7b3dbfed4cc0545d596a742be9af3483")
                .put("UZONE_SDKURL", "http://127.0.0.1:18184/sdk"));
        return param;
    }

    @Test
    public void aSignatureDoesNotDependOnTheMapsOrder() throws Exception {
        // CmsBuild serves as a concrete CmsModule so signature() can be called.
        CmsModule module = new CmsBuild();
        module.init(RuntimeEnvironment.getApplication(), param());
        Map<String, String> forward = new LinkedHashMap<>();
        forward.put("appId", "10184");
        forward.put("uid", "u1");
        Map<String, String> backward = new HashMap<>();
        backward.put("uid", "u1");
        backward.put("appId", "10184");
        // Keys sorted by name, joined as name=value with &, then the app key appended before
        // hashing.
        assertEquals(Hex.md5("appId=10184&uid=u1" + "7b3dbfed4cc0545d596a742be9af3483"), module.signature(forward));
        // A HashMap's order is unspecified, yet the signature matches.
        assertEquals(module.signature(forward), module.signature(backward));
    }

    @Test
    public void thePreferredServersTestFlagIsKept() throws Exception {
        CmsBuild build = new CmsBuild();
        build.init(RuntimeEnvironment.getApplication(), param());
        String[] sids = {"9002", "7"};
        // Each sid is paired with the server type expected after saving it, 1 for "9002" and 0 for
        // "7".
        int[] types = {1, 0};
        for (int s = 0; s < sids.length; s++) {
            build.savePrefServer(RuntimeEnvironment.getApplication(),
                    new JSONObject().put("uid", "u1").put("sid", sids[s]));
            // Polls up to 100 times at 20 ms, 2 s in all, since the type is read back only after
            // the save has had time to complete.
            for (int i = 0; i < 100 && build.getServerType() != types[s]; i++) {
                Thread.sleep(20);
            }
            assertEquals(types[s], build.getServerType());
            // The server keeps the last sid saved for each uid.
            assertEquals(sids[s], cms.servers.get("u1"));
        }
    }
}

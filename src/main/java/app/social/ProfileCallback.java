/*
 * Handles the Graph "me" response after a successful login and reports to the SocialLogin
 * listener. A JSON object with id, name, gender, access token and an optional icon goes out under
 * key "1". Key "2" with data "1" is sent when no JSON came back.
 */
package app.social;

import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.net.URLEncoder;

import org.json.JSONObject;

class ProfileCallback implements GraphRequest.GraphJSONObjectCallback {
    final SocialLogin owner;
    final AccessToken token;

    ProfileCallback(SocialLogin owner, AccessToken token) {
        this.owner = owner;
        this.token = token;
    }

    @Override
    public void onCompleted(JSONObject json, GraphResponse response) {
        if (json == null) {
            SocialLogin.notifyListener(owner, "2", "1");
            return;
        }

        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();

        data.put("id", json.optString("id"));
        data.put("name", json.optString("name"));
        data.put("gender", json.optString("gender"));
        data.put("accessToken", token.getToken());

        JSONObject picture = json.optJSONObject("picture");
        if (picture != null) {
            JSONObject pictureData = picture.optJSONObject("data");
            if (pictureData != null) {
                String url = pictureData.optString("url");
                // The picture URL is URL-encoded before it is stored as "icon"; the field is left
                // out when the response has no non-empty picture URL.
                if (!TextUtils.isEmpty(url))
                    data.put("icon", URLEncoder.encode(url));
            }
        }

        SocialLogin.notifyListener(owner, "1", data.toJSONString());
    }
}

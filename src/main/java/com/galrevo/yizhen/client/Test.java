/*
 * Sends fixed account fields to the "user/login" endpoint; on success it stores the response's
 * "uid" and "token" with the password in the shared APIManager, saves them through the context and
 * finishes it, so the context must be an Activity.
 */
package com.galrevo.yizhen.client;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Test
{
    public static void test( Context ctx )
    {
        
        Map<String, Object>     dic = new HashMap<>();
        
        dic.put( "username", "testuser" );
        dic.put( "password", "PASSWORD_PLACEHOLDER" );
        dic.put( "email", "testuser@mail.example" );
        dic.put( "tel", "10000000000" );
        dic.put( "age", "25" );
        dic.put( "gender", "1" );
        
        new APIFunction( ctx, true, dic, "user/login" ) {

            @Override
            public void onSuccess( APIFunction api, Object jsonObj )
            {
                JSONObject obj = (JSONObject) jsonObj;
                
                try {
                    // A missing "uid" or "token" throws here, so nothing is stored or saved and
                    // the activity stays open.
                    APIManager.shared().setCredential( 
                            obj.getString( "uid" ),
                            obj.getString( "token" ),
                            "PASSWORD_PLACEHOLDER" );
                    APIManager.shared().saveCredential( ctx );
                    System.out.println( "login succ" );
                    ((Activity)ctx).finish();
                }
                catch ( Exception ex ) {
                }
            }
            
        }.execute();
        
    }

}

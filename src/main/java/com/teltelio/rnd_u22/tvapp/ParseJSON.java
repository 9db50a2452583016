package com.teltelio.rnd_u22.tvapp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads {"result":[{id, title, image_file_path, description}, ...]} into four static arrays, one
 * index per entry.
 */
public class ParseJSON {

    public static final String JSON_ARRAY = "result";
    public static final String KEY_ID = "id";
    public static final String KEY_QUOTES = "description";
    public static final String KEY_PATH = "image_file_path";
    public static final String KEY_Title="title";
    private JSONArray users = null;
    private String json;
    /**
     * Static, so every instance shares these arrays, and each parse replaces them.
     */
    public static String [] ids;
    public static String[] title;
    public static String[] image_file_path;
    public static String[] quotes;
    public ParseJSON(String json){
        this.json=json;
    }
    protected void parseJSON(){
        JSONObject jsonObject=null;
        // If the reply or "result" can't be read, the arrays are empty. If an entry fails, the new
        // arrays remain partly filled with nulls.
        ids=title=image_file_path=quotes=new String[0];
        try {
            jsonObject = new JSONObject(json);
            users = jsonObject.getJSONArray(JSON_ARRAY);
            ids = new String[users.length()];
            title = new String[users.length()];
            image_file_path = new String[users.length()];
          quotes=new String[users.length()];
            for(int i=0;i<users.length();i++){
                JSONObject jo = users.getJSONObject(i);
                // getString throws when a key is absent, which ends the loop at that entry.
                ids[i] = jo.getString(KEY_ID);
                title[i]=jo.getString(KEY_Title);
                image_file_path[i] = jo.getString(KEY_PATH);
                quotes[i]=jo.getString(KEY_QUOTES);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

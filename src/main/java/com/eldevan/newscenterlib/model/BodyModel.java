package com.eldevan.newscenterlib.model;

import com.eldevan.common.model.BaseModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The item list of one reply body. Each fill replaces the list with a new one, so a list taken
 * earlier through getList stays as it was.
 */
public class BodyModel {
    private List<BaseModel> mList = new ArrayList<BaseModel>();

    public List<BaseModel> getList() {
        return mList;
    }

    public void fillWithJSONArray(JSONArray array, Class<? extends BaseModel> clazz) {
        List<BaseModel> list = new ArrayList<BaseModel>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) continue;
            try {
                BaseModel model = clazz.newInstance();
                model.fillWithJSON(json);
                list.add(model);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mList = list;
    }
}

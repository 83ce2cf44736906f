/*
 * Form data with two preset fields; Gson writes ajax under the key _ajax.
 */
package com.zalvalin.musicbubbleforvk.model;

import com.google.gson.annotations.SerializedName;

public class TestFormData {

    @SerializedName("_ajax")
    private int ajax = 1;
    private int offset = 189;

}

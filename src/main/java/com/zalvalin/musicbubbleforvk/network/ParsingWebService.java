package com.zalvalin.musicbubbleforvk.network;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * VK's mobile site, whose pages AudioParser reads; the system property musicbubble.vk_url points
 * it elsewhere.
 */
public interface ParsingWebService {

    /**
     * Initialized when the interface is first used, so the property must be set before that. There
     * is no converter, so every call yields a raw ResponseBody for AudioParser.
     */
    ParsingWebService service = new Retrofit.Builder()
            .baseUrl(System.getProperty("musicbubble.vk_url", "https://m.vk.com/"))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
            .create(ParsingWebService.class);

    /**
     * A search result page as HTML.
     */
    @FormUrlEncoded
    @POST("audio")
    Observable<ResponseBody> searchAudio(@Field("_ajax") String ajax, @Field("q") String query, @Field("offset") int offset);

    /**
     * A page of an owner's list as JSON; a group's owner id has a leading minus.
     */
    @FormUrlEncoded
    @POST("audios{ownerId}")
    Observable<ResponseBody> loadUserAudioJson(@Path("ownerId") String ownerId, @Field("_ajax") int ajax, @Field("offset") int offset);
}

package com.zalvalin.musicbubbleforvk.network;

import com.zalvalin.musicbubbleforvk.model.RecommendedProxyResponse;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import rx.Observable;

/**
 * The recommended-proxy service, on the proxy host that Constants.PROXY_AUTH_URL names; the
 * system property musicbubble.proxy_service_url points it elsewhere.
 */
public interface WebService {

    /**
     * The property is read once, when the interface is initialized. Gson turns the JSON body into
     * RecommendedProxyResponse.
     */
    WebService service = new Retrofit.Builder()
            .baseUrl(System.getProperty("musicbubble.proxy_service_url", "https://proxy.example/"))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(WebService.class);

    /**
     * A relative path, resolved against the base URL, which Retrofit requires to end in a slash.
     */
    @GET("recommended")
    Observable<RecommendedProxyResponse> loadRecommendedProxy();
}

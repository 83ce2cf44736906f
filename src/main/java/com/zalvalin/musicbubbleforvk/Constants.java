/*
 * Holds the VK API base address, the OAuth sign-in and logout addresses, and the key names used
 * for fragment arguments and for the action and position extras that PlayerService reads.
 */
package com.zalvalin.musicbubbleforvk;

public interface Constants {

    String BASE_URL="https://api.vk.com/";
    /**
     * Asks for an access token returned in the redirect fragment, with audio, friends, offline and
     * groups scopes; PROXY_AUTH_URL sends the same query to another host.
     */
    String AUTH_URL="https://oauth.vk.com/authorize?client_id="+ BuildConfig.VK_APPLICATION_ID +"&display=page&redirect_uri=https://oauth.vk.com/blank.html&scope=audio,friends,offline,groups&response_type=token&v=5.62";

    String PROXY_AUTH_URL="https://proxy.example/authorize?client_id="+ BuildConfig.VK_APPLICATION_ID +"&display=page&redirect_uri=https://oauth.vk.com/blank.html&scope=audio,friends,offline,groups&response_type=token&v=5.62";
    String LOGOUT_URL="https://oauth.vk.com/logout";

    String ARGUMENT_TOPIC_ID = "argTopicId";
    String ARGUMENT_PLAYLIST_TYPE = "argPlaylistType";
    String ARGUMENT_QUERY = "argQuery";
    String ARGUMENT_TITLE = "argTitle";
    String ARGUMENT_ID = "argId";
    String ARGUMENT_LOGOUT = "argLogout";

    /**
     * EXTRA_POSITION may be left out, in which case PlayerService reads it as -1, meaning no track
     * chosen.
     */
    String EXTRA_ACTION = "extraAction";
    String EXTRA_POSITION = "extraPosition";
}

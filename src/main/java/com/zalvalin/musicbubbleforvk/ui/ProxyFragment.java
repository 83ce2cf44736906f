/*
 * Asks the user, before sign-in, whether to send traffic through a proxy. Half a second after the
 * view is created, the buttons, text and icon are revealed. Yes waits two seconds, asks WebService
 * for a recommended proxy and stores its address, port and the use-proxy choice in
 * PreferenceHelper; No stores the declined choice. Both paths, including a failed request, replace
 * this screen with AuthFragment and clear the back stack. Every Rx subscription goes into one
 * CompositeSubscription, which onDestroyView clears.
 */
package com.zalvalin.musicbubbleforvk.ui;

import android.animation.LayoutTransition;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvalin.musicbubbleforvk.R;
import com.zalvalin.musicbubbleforvk.model.RecommendedProxyResponse;
import com.zalvalin.musicbubbleforvk.network.WebService;
import com.zalvalin.musicbubbleforvk.util.FragmentUtil;
import com.zalvalin.musicbubbleforvk.util.PreferenceHelper;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ProxyFragment extends Fragment {

    @BindView(R.id.buttonYes)
    Button buttonYes;
    @BindView(R.id.buttonNo)
    Button buttonNo;
    @BindView(R.id.layoutCentral)
    ViewGroup layoutCentral;
    @BindView(R.id.textInfo)
    View textInfo;
    @BindView(R.id.iconWorld)
    View iconWorld;
    @BindView(R.id.swipeRefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Collects the delay and network subscriptions so they can be cancelled together; clear keeps
     * the composite usable if the view is created again, where unsubscribe would not.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_proxy, container, false);
        // Binding must come first, because animateLayout and showViews use the bound fields.
        ButterKnife.bind(this, view);
        animateLayout(layoutCentral);
        showViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The half-second wait and the proxy request end with the view they would update.
        subscriptions.clear();
    }

    private void showViews() {
        // The timer runs on the io scheduler and its result arrives on the main thread, where
        // setVisibility must run.
        subscriptions.add(Observable.timer(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                buttonYes.setVisibility(View.VISIBLE);
                buttonNo.setVisibility(View.VISIBLE);
                textInfo.setVisibility(View.VISIBLE);
                iconWorld.setVisibility(View.VISIBLE);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        }));
    }

    @OnClick(R.id.buttonYes)
    public void onYesClick(){
        // The refresh spinner also guards against repeat taps: while a request is pending, another
        // tap does nothing.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
            // The two-second timer runs before the request, so the spinner stays visible for at
            // least that long.
            subscriptions.add(Observable.timer(2, TimeUnit.SECONDS).flatMap(new Func1<Long, Observable<RecommendedProxyResponse>>() {
                @Override
                public Observable<RecommendedProxyResponse> call(Long aLong) {
                    return WebService.service.loadRecommendedProxy();
                }
            })
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RecommendedProxyResponse>() {
                @Override
                public void call(RecommendedProxyResponse recommendedProxyResponse) {
                    swipeRefreshLayout.setRefreshing(false);
                    PreferenceHelper.getInstance().setIp(recommendedProxyResponse.getProxy().getIp());
                    PreferenceHelper.getInstance().setPort(recommendedProxyResponse.getProxy().getPort());
                    PreferenceHelper.getInstance().setUseProxy(true);
                    // false means no back-stack entry is added, so Back cannot return to this
                    // screen.
                    FragmentUtil.replaceFragment(getFragmentManager(), AuthFragment.newInstance(false), false);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // On failure nothing is saved, so the stored proxy choice stays as it was and
                    // sign-in opens anyway.
                    throwable.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                    FragmentUtil.replaceFragment(getFragmentManager(), AuthFragment.newInstance(false), false);
                }
            }));
        }

    }

    @OnClick(R.id.buttonNo)
    public void onNoClick() {
        FragmentUtil.replaceFragment(getFragmentManager(), AuthFragment.newInstance(false), false);
        // Stores the declined value, 2, which also makes shouldShowProxyScreen return false.
        PreferenceHelper.getInstance().setUseProxy(false);
    }

    /**
     * Animates size and position changes inside the group so the views shown later slide into
     * place. The group must already have a LayoutTransition, and the call is skipped below API 16,
     * the first level with the CHANGING type.
     */
    protected void animateLayout(ViewGroup viewGroup) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewGroup.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }
    }
}

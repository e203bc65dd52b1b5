/*
 * Holds a list of LocalBanner items. The copy constructor and getCopyLocalBannerList build deep
 * copies through LocalBanner's copy constructor, while getLocalBannerList and setLocalBannersList
 * share the live list with callers.
 */
package com.torromex.sqba;

import com.torromex.sqba.entities.LocalBanner;

import java.util.ArrayList;
import java.util.List;

/**
 * State holding the list of local banners.
 */

public class SqbaState {

    private List<LocalBanner> localBannerList = new ArrayList<>();

    public SqbaState(){
        localBannerList = new ArrayList<>();
    }

    public SqbaState(SqbaState state){
        // For a null or empty source, the field keeps its initializer's new empty list, so a copy
        // never shares the source's list.
        if(state.localBannerList != null && state.localBannerList.size() > 0){
            localBannerList = new ArrayList<>(state.localBannerList.size());
            for(LocalBanner banner: state.localBannerList){
                localBannerList.add(new LocalBanner(banner));
            }
        }
    }

    /**
     * Each banner is copied, so edits to the result never reach this state.
     */
    public List<LocalBanner> getCopyLocalBannerList(){
        List<LocalBanner> list = new ArrayList<>(localBannerList.size());
        for(LocalBanner element: localBannerList){
            list.add(new LocalBanner(element));
        }
        return list;
    }

    public List<LocalBanner> getLocalBannerList(){
        return localBannerList;
    }

    public void setLocalBannersList(List<LocalBanner> list){
        localBannerList = list;
    }

}

/*
 * Base activity that lets screens share posts to VK, logging in first when needed. When a VK
 * session exists, postToVk posts at once. Otherwise it queues a one-shot login callback and starts
 * authorization. The login result comes back through onActivityResult into socialCoreCallback,
 * which fires and then clears every queued callback; a successful one re-enters postToVk. Post
 * fields left null are filled from game defaults for the current language, and building shares
 * point at an image URL chosen by locale.
 */
package com.torromex.rupee.controller.core;

import android.content.Context;
import android.content.Intent;

import com.torromex.rupee.R;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.model.socialCore.Callback;
import com.torromex.rupee.model.socialCore.Post;
import com.torromex.rupee.model.socialCore.SocialCore;
import com.torromex.rupee.model.socialCore.UnrecognizedLoginException;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class SocialActivity extends ClickerCoreActivity {
    /**
     * Name of the file in app-private storage that copyPrivateRawResourceToPubliclyAccessibleFile
     * writes; openFileOutput without append mode truncates it on each call.
     */
    private static final String SHARED_FILE_NAME = "kingdom_clicker.png";

    /**
     * Callbacks waiting for the next login result; socialCoreCallback notifies them in insertion
     * order and then empties the list, so each one fires for a single result only.
     */
    private List<Callback> loginCallbacks = new ArrayList<>();

    /**
     * Handed to SocialCore with every activity result; it is the one point where a login outcome
     * fans out to all queued callbacks.
     */
    private Callback socialCoreCallback = new Callback() {
        @Override
        public void onSuccess() {
            for (Callback callback : loginCallbacks) {
                callback.onSuccess();
            }

            loginCallbacks.clear();
        }

        @Override
        public void onFail(Exception e) {
            for (Callback callback : loginCallbacks) {
                callback.onFail(e);
            }

            loginCallbacks.clear();
        }
    };

    /**
     * Builds the image link as the images base link, a language folder and a file name. Example: a
     * visual name "Building_Mill" on a device in Russia gives base + "RU/mill.png". The first 9
     * characters of the visual name are cut off unread, and a name shorter than 9 characters
     * throws StringIndexOutOfBoundsException.
     */
    private static String generateImageUrlForBuilding(Building building) {
        StringBuilder builder = new StringBuilder();
        builder
                .append(Manager.getGameDefaults().getImagesLink());

        Locale locale = ClickerCoreApplication.getContext().getResources().getConfiguration().locale;
        // Only the device country decides: Russia gets RU/, every other country gets EN/, whatever
        // the device language.
        if (locale.getCountry().equals("RU")) {
            builder.append("RU/");
        } else {
            builder.append("EN/");
        }
        builder
                .append(building.getVisualName().toLowerCase(Locale.ENGLISH).substring("building_".length()))
                .append(".png");

        return builder.toString();
    }

    public void addLoginCallback(Callback callback) {
        loginCallbacks.add(callback);
    }

    public void removeLoginCallback(Callback callback) {
        loginCallbacks.remove(callback);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        // The superclass handles the result first; SocialCore then receives every result together
        // with socialCoreCallback, through which login outcomes reach the queued callbacks.
        super.onActivityResult(requestCode, resultCode, data);

        SocialCore.getSocialCore().onActivityResult(requestCode, resultCode, data, socialCoreCallback);
    }

    /**
     * Only the VK image is set, so postToVk fills in the default share text for the current
     * language and leaves title, Facebook image and link null.
     */
    public void postBuildingToVk(Building building, Integer userId, Callback callback) {
        String imageUrl = generateImageUrlForBuilding(building);
        Post post = new Post(null, null, null, imageUrl, null);

        postToVk(post, userId, false, callback);
    }

    /**
     * Works in two phases. Without a VK session the post is parked in a login callback,
     * authorization starts and the method returns; the real post happens on a later call once
     * login succeeds. With isDefault true, post is ignored and may be null. Otherwise a missing
     * message or VK image falls back to the language defaults, while title, Facebook image and
     * link pass through unchanged.
     */
    public void postToVk(Post post, Integer userId, boolean isDefault, Callback callback) {
        if (!SocialCore.getSocialCore().isVkLoggedIn()) {
            SocialActivity.this.addLoginCallback(new Callback() {
                @Override
                public void onSuccess() {
                    // Login can report success without a VK session. The recheck also makes the
                    // retry take the posting branch instead of adding another callback while
                    // socialCoreCallback is iterating the list.
                    if (SocialCore.getSocialCore().isVkLoggedIn()) {
                        postToVk(post, userId, isDefault, callback);

                        // Runs right after the retry is started, not after the post completes.
                        Manager.getGeneralManager()
                                .changeNickBySocNetwork("vk");
                    } else {
                        if (callback != null) {
                            callback.onFail(new UnrecognizedLoginException("VK login was failed"));
                        }
                    }
                }

                @Override
                public void onFail(Exception e) {
                    if (callback != null) {
                        callback.onFail(e);
                    }
                }
            });

            // The result arrives later through onActivityResult.
            SocialCore.getSocialCore().vkAuthorize(SocialActivity.this);

            return;
        }

        Post finalPost;

        if (isDefault) {
            String message = Manager.getGameDefaults().socialTextOfKind("share_vk_text", getString(R.string.lang_id));
            // The picture key is "vk_" followed by the language id string resource, for example
            // vk_en when that resource is en.
            String imageUrl = Manager.getGameDefaults().getSocialPicForLanguage(String.format("vk_%s", getString(R.string.lang_id)));

            finalPost = new Post(null, message, null, imageUrl, null);
        } else {
            String message = (post.message == null)
                    ? Manager.getGameDefaults().socialTextOfKind("share_vk_text", getString(R.string.lang_id))
                    : post.message;
            String imageURL = (post.vkImageUrl == null)
                    ? Manager.getGameDefaults().getSocialPicForLanguage(String.format("vk_%s", getString(R.string.lang_id)))
                    : post.vkImageUrl;

            finalPost = new Post(post.title, message, post.fbImageUrl, imageURL, post.link);
        }

        // callback gets the posting result from SocialCore; on the not-logged-in path it also gets
        // login failures.
        SocialCore.getSocialCore().postToVk(finalPost, userId, callback);
    }

    /**
     * Streams a raw resource into SHARED_FILE_NAME in world-readable mode, 1024 bytes at a time.
     * Failures are caught and not reported, so the caller gets no sign of whether the file is
     * complete.
     */
    private void copyPrivateRawResourceToPubliclyAccessibleFile(int resourceId) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = getResources().openRawResource(resourceId);
            outputStream = openFileOutput(SHARED_FILE_NAME, Context.MODE_WORLD_READABLE);

            byte[] buffer = new byte[1024];
            int size;
            // read returns -1 at end of stream; the > 0 test also ends the loop on a zero-length
            // read.
            while ((size = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, size);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }
}

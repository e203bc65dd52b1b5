/*
 * A client for one backend service, held as a single process-wide instance created by init. It
 * sends app-info, version, code, billing and referral requests through NetworkManager and
 * downloads file and banner packages into one local directory. A version check comes first:
 * updateVersionsAndroid or updateVersionsIos stores the server answer in actuallyCheckVersion, and
 * updateAllFiles and updateBanners take their download lists from it, failing while it is null.
 * Banner state lives in a SqbaState read from JSON at construction and rewritten on a background
 * thread after each change. Results come back through Callback objects.
 */
package com.torromex.sqba;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.torromex.sqba.entities.BannerType;
import com.torromex.sqba.entities.BannersInfo;
import com.torromex.sqba.entities.HashFile;
import com.torromex.sqba.entities.LocalBanner;
import com.torromex.sqba.entities.Modules;
import com.torromex.sqba.entities.UseTypeBonus;
import com.torromex.sqba.helpers.Callback;
import com.torromex.sqba.helpers.CallbackLogout;
import com.torromex.sqba.helpers.FileHelper;
import com.torromex.sqba.helpers.ZipHelper;
import com.torromex.sqba.network.NetworkManager;
import com.torromex.sqba.network.api.CheckBillingResponse;
import com.torromex.sqba.network.api.CheckVersionResponse;
import com.torromex.sqba.network.api.GenerateCodeResponse;
import com.torromex.sqba.network.api.SavingResponse;
import com.torromex.sqba.network.api.UseGeneratedCodeResponse;
import com.torromex.sqba.referrals.ReferralsManager;
import com.torromex.sqba.referrals.TakeRewardResult;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class SqbaManager {

    /**
     * Shared by every instance and by the static getObjectMapper; the constructor fills it, so
     * state and reward files all use the same configured mapper.
     */
    private static ObjectMapper mapper;
    /**
     * Replaced on every init call; getInstance returns null until init has run once.
     */
    private static SqbaManager instance;
    private static ReferralsManager referralsManager;

    /**
     * Identity values passed unchanged into most server requests; they are fixed at construction.
     */
    private String appId;
    private String appName;
    private String udid;
    private String pathDirFiles;
    private String versionOS;
    private int playerId;
    /**
     * Also used as the lock in saveState, so concurrent background writes of the state file happen
     * one at a time.
     */
    private File stateFile;
    private File stateFileTmp;

    /**
     * Sent as the client version argument in the save-info, version, code and iOS billing
     * requests.
     */
    private static final float QBA_VERSION = 0.1f;
    private static final String SQBA_KEY = "SQBA_KEY_PLACEHOLDER";
    private static final String SECRET_KEY = "SECRET_KEY_PLACEHOLDER";

    /**
     * Counter behind generateActionString; it starts at 0 and grows by one for each request that
     * asks for an action string.
     */
    int numberActionString;
    private Random random;
    /**
     * Never null after construction: the constructor creates an empty SqbaState when loading finds
     * none.
     */
    private SqbaState sqbaState;
    private File rewardFile;
    private File rewardTmpFile;
    /**
     * Last reward id sent to ReferralsManager; 0 means it has not yet been read from rewardFile in
     * this process.
     */
    private int lastRewardId;

    /**
     * File names resolved inside pathDirFiles; each real file has a temporary twin that is written
     * first and then renamed over it.
     */
    private static final String STATE_SAVE_FILE_NAME = "sqbd_state";
    private static final String STATE_SAVE_FILE_TMP_NAME = "sqbd_state_tmp";
    private static final String REWARD_FILE_NAME = "reward_file";
    private static final String REWARD_FILE_TMP_NAME = "reward_tmp_file";

    private static final String ZIP_FILES_NAME = "files_zip";
    private static final String ZIP_FILES_DIR_NAME = "files_zip_dir";
    /**
     * Expected inside the unzipped files package: a JSON list of HashFile entries giving the hash
     * for each file name.
     */
    private static final String ZIP_FILES_RESOURCES_JSON = "resources.json";

    /**
     * Expected inside each unzipped banner package: a JSON LocalBanner describing that banner.
     */
    private static final String ZIP_BANNER_HELP_JSON = "json.json";

    /**
     * Cached result of the last successful version check; null means no check has succeeded since
     * start or since resetInfoVersion.
     */
    private CheckVersionResponse.Response actuallyCheckVersion;
    private CallbackLogout callbackLogout;

    public static void init(String appId, String appName, String udid, String pathDir, String versionOS){
        init(appId, appName, udid, pathDir, versionOS, null);
    }

    /**
     * A null backend URL leaves NetworkManager's server URL unchanged; otherwise it is set after
     * the new instance is built.
     */
    public static void init(String appId, String appName, String udid, String pathDir, String versionOS, String bakendUrl){
        instance = new SqbaManager(appId, appName, udid, pathDir,versionOS);
        if(bakendUrl != null) NetworkManager.setServerUrl(bakendUrl);
    }

    /**
     * The state file is loaded before the reward file paths are set; a missing or unreadable state
     * file leaves sqbaState null, which is then replaced by a fresh SqbaState.
     */
    private SqbaManager(String appId, String appName, String udid, String pathDir, String versionOS){
        this.appId = appId;
        this.appName = appName;
        this.udid = udid;
        this.pathDirFiles = pathDir;
        this.versionOS = versionOS;
        stateFile = new File(pathDirFiles, STATE_SAVE_FILE_NAME);
        stateFileTmp = new File(pathDirFiles, STATE_SAVE_FILE_TMP_NAME);
        mapper = getObjectMapper();
        loadState();
        if(sqbaState == null){
            sqbaState = new SqbaState();
        }
        rewardFile = new File(pathDirFiles, REWARD_FILE_NAME);
        rewardTmpFile = new File(pathDirFiles, REWARD_FILE_TMP_NAME);
    }

    public static SqbaManager getInstance(){
        return instance;
    }

    public void setCallbackLogout(CallbackLogout callbackLogout) {
        this.callbackLogout = callbackLogout;
    }

    /**
     * Log lines go out only while a CallbackLogout is set, each prefixed with "SQBA - "; with none
     * set they are dropped.
     */
    private void printIntoLogout(String string){
        if(callbackLogout != null){
            string = "SQBA - " + string;
            callbackLogout.print(string);
        }
    }

    /**
     * Uploads the given file as a multipart part together with the log text. Success needs a
     * non-null response with errorCode 0 and responseActive equal to 1; any other reply becomes a
     * failure with a generic exception.
     */
    public void saveInfoAboutNewAppAndroid(File androidLogFile, String log, final Callback<Void> callback){
        printIntoLogout("begin saveInfoAboutNewAppAndroid");
        TypedFile typedFile = new TypedFile("multipart/form-data", androidLogFile);
        NetworkManager.getSqbaApi().saveInfoAboutNewGameAndroid(appId, SQBA_KEY, QBA_VERSION,appName, typedFile, versionOS, generateActionString(), log, new retrofit.Callback<SavingResponse>() {
            @Override
            public void success(SavingResponse savingResponse, Response response) {
                printIntoLogout("received response save info about new app");
                if(savingResponse == null || savingResponse.getResponseActive() == null || savingResponse.errorCode != 0 || savingResponse.getResponseActive() != 1){
                    if(callback != null) callback.onFail(new Exception("SQBA - save info about new game response with error"));
                    return;
                }
                if(callback != null) callback.onSuccess(null);
            }

            @Override
            public void failure(RetrofitError error) {
                if(callback != null) callback.onFail(error);
            }
        });
    }

    /**
     * Same flow as saveInfoAboutNewAppAndroid, but sent through the iOS endpoint.
     */
    public void saveInfoAboutNewAppIos(File androidLogFile, String log, final Callback<Void> callback){
        printIntoLogout("begin saveInfoAboutNewAppIos");
        TypedFile typedFile = new TypedFile("multipart/form-data", androidLogFile);
        NetworkManager.getSqbaApi().saveInfoAboutNewGameIos(appId, SQBA_KEY, QBA_VERSION,appName, typedFile, versionOS, generateActionString(), log, new retrofit.Callback<SavingResponse>() {
            @Override
            public void success(SavingResponse savingResponse, Response response) {
                printIntoLogout("received response save info about new app");
                if(savingResponse == null || savingResponse.getResponseActive() == null || savingResponse.errorCode != 0 || savingResponse.getResponseActive() != 1){
                    if(callback != null) callback.onFail(new Exception("SQBA - save info about new game response with error"));
                    return;
                }
                if(callback != null) callback.onSuccess(null);
            }

            @Override
            public void failure(RetrofitError error) {
                if(callback != null) callback.onFail(error);
            }
        });
    }

    public void updateVersionsAndroid(int versionCode, String subVersionCode, String modelDevice, Modules modules, BannerType bannerType, boolean first, final Callback<Void> callback){
        updateVersionsAndroid( versionCode,  subVersionCode,  modelDevice,  modules,  bannerType,  first,  false, callback);
    }

    /**
     * Only one network check per cached result: while actuallyCheckVersion is set the callback
     * succeeds at once with no request. The repeat flag limits the needAppInfo retry to one, so a
     * second needAppInfo answer ends in failure instead of looping.
     */
    private void updateVersionsAndroid(int versionCode, String subVersionCode, String modelDevice, Modules modules, BannerType bannerType, boolean first, final boolean repeat, final Callback<Void> callback){
        if(actuallyCheckVersion != null) {
            printIntoLogout("actually version is exists");
            if (callback != null) callback.onSuccess(null);
            return;
        }
        printIntoLogout("begin request new version");

        NetworkManager.getSqbaApi().checkVersionAndroid(appId, udid, SQBA_KEY, QBA_VERSION, versionCode, subVersionCode, modelDevice, versionOS, modules.toString(), generateActionString(), bannerType, first, new retrofit.Callback<CheckVersionResponse>() {
            @Override
            public void success(CheckVersionResponse checkVersionResponse, Response response) {
                printIntoLogout("received actually version");
                if(checkVersionResponse == null || checkVersionResponse.errorCode != 0 || checkVersionResponse.response == null){
                    if(callback != null) callback.onFail(new Exception("SQBA fail - obtained checkVersion response is null"));
                    return;
                }
                // needAppInfo makes the method call itself once with repeat set; the first answer
                // is not cached, so the second request goes out.
                if(checkVersionResponse.response.needAppInfo){
                    printIntoLogout("needAppInfo == 1 -> repeat");
                    if (repeat){
                        if(callback != null) callback.onFail(new Exception("SQBA fail - needAppInfo true"));
                        return;
                    }else{
                        updateVersionsAndroid( versionCode,  subVersionCode,  modelDevice,  modules,  bannerType,  first,  true, callback);
                        return;
                    }
                }
                // Stores a copy built from the server response, and only this line fills the cache
                // that later calls and updateAllFiles and updateBanners depend on.
                actuallyCheckVersion = new CheckVersionResponse.Response(checkVersionResponse.response);
                if(callback != null) callback.onSuccess(null);
            }

            @Override
            public void failure(RetrofitError error) {
                if(callback != null) callback.onFail(error);
            }
        });
    }

    public void updateVersionsIos(int versionCode, String subVersionCode, String modelDevice, Modules modules, BannerType bannerType, boolean first, final Callback<Void> callback){
        updateVersionsIos( versionCode,  subVersionCode,  modelDevice,  modules,  bannerType,  first, false, callback);
    }

    /**
     * Same caching and single-retry rules as the Android variant; the failure message here also
     * carries the server error code and message when a response body exists.
     */
    private void updateVersionsIos(int versionCode, String subVersionCode, String modelDevice, Modules modules, BannerType bannerType, boolean first, final boolean repeat, final Callback<Void> callback){
        if(actuallyCheckVersion != null) {
            printIntoLogout("actually version is exists");
            if (callback != null) callback.onSuccess(null);
            return;
        }
        printIntoLogout("begin request new version");
        NetworkManager.getSqbaApi().checkVersionIos(appId, udid, SQBA_KEY, QBA_VERSION, versionCode, subVersionCode, modelDevice, versionOS, modules.toString(), generateActionString(), bannerType, first, new retrofit.Callback<CheckVersionResponse>() {
            @Override
            public void success(CheckVersionResponse checkVersionResponse, Response response) {
                printIntoLogout("received actually version");
                if(checkVersionResponse == null || checkVersionResponse.errorCode != 0 || checkVersionResponse.response == null){
                    if(callback != null) {
                        String error = checkVersionResponse != null ? "SQBA fail - obtained checkVersion response is null Error code: " + checkVersionResponse.errorCode + ". Error message: " + checkVersionResponse.errorMessage : "SQBA fail - obtained checkVersion response is null";
                        callback.onFail(new Exception(error));
                    }
                    return;
                }
                if(checkVersionResponse.response.needAppInfo){
                    printIntoLogout("needAppInfo == 1 -> repeat");
                    if (repeat){
                        if(callback != null) callback.onFail(new Exception("SQBA fail - needAppInfo true"));
                        return;
                    }else{
                        updateVersionsIos( versionCode,  subVersionCode,  modelDevice,  modules,  bannerType,  first,  true, callback);
                        return;
                    }
                }
                actuallyCheckVersion = new CheckVersionResponse.Response(checkVersionResponse.response);
                if(callback != null) callback.onSuccess(null);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFail(error);
            }
        });
    }

    /**
     * Gives the server's unixtime from the cached check, or 0 when no check is cached.
     */
    public long getServerTimeUpdateVersion(){
        if(actuallyCheckVersion != null) return  actuallyCheckVersion.unixtime;
        return 0;
    }

    public boolean isUpdatedVersion(){
        return actuallyCheckVersion != null;
    }

    /**
     * Passes the bonus type and data to the server and returns the generated code string; a null
     * code counts as failure.
     */
    public void generateCodeWithBonus(UseTypeBonus useTypeBonus, String data, final Callback<String> callback){
        printIntoLogout("start generate code");
        NetworkManager.getSqbaApi().generateCodeWithBonus(appId, udid, SQBA_KEY, QBA_VERSION,useTypeBonus, data, generateActionString(), new retrofit.Callback<GenerateCodeResponse>() {
            @Override
            public void success(GenerateCodeResponse generateCodeResponse, Response response) {
                printIntoLogout("received generated code");
                if(generateCodeResponse == null || generateCodeResponse.errorCode != 0 || generateCodeResponse.getCode() == null){
                    if(callback != null) callback.onFail(new Exception("SQBA - response generate code with error"));
                    return;
                }
                if(callback != null) callback.onSuccess(generateCodeResponse.getCode());
            }

            @Override
            public void failure(RetrofitError error) {
                if(callback != null) callback.onFail(error);
            }
        });
    }

    /**
     * Redeems a code and hands back the response's actionDataObject; a null response body counts
     * as failure.
     */
    public void useGeneratedCode(String generateCode, final Callback<String> callback){
        printIntoLogout("start using generate code");
        NetworkManager.getSqbaApi().useGeneratedCode(appId, udid, SQBA_KEY, QBA_VERSION, generateCode, generateActionString(), new retrofit.Callback<UseGeneratedCodeResponse>() {
            @Override
            public void success(UseGeneratedCodeResponse useGeneratedCodeResponse, Response response) {
                printIntoLogout("received response using generated code");
                if(useGeneratedCodeResponse == null || useGeneratedCodeResponse.errorCode != 0 || useGeneratedCodeResponse.response == null){
                    if(callback != null) callback.onFail(new Exception("SQBA - response using code with error"));
                    return;
                }
                if(callback != null) callback.onSuccess(useGeneratedCodeResponse.response.actionDataObject);
            }

            @Override
            public void failure(RetrofitError error) {
                if(callback != null) callback.onFail(error);
            }
        });
    }

    /**
     * Post-increment, so the first string is "action number 0", the next "action number 1", and so
     * on for the life of this instance.
     */
    private String generateActionString(){
        return "action number " + numberActionString++;
    }

    /**
     * Overload without a hash, so the integrity check in the four-argument version is skipped.
     */
    private void downloadFile(final String fileUrl, final String fileName, final Callback<Void> callback){
        downloadFile( fileUrl,  fileName, null, callback);
    }

    /**
     * Downloads into pathDirFiles under the utility's chosen path, checks that the file exists,
     * optionally verifies it against the given hash, then renames it to fileName in the same
     * directory before reporting success.
     */
    private void downloadFile(final String fileUrl, final String fileName, final String hash, final Callback<Void> callback){
        printIntoLogout("start download file - " + fileName + " " + fileUrl);
        NetworkManager.HttpDownloadUtility.downloadFile(fileUrl, pathDirFiles, new Callback<String>() {
            @Override
            public void onSuccess(String s) {
                printIntoLogout(fileName + "is downloaded");
                printIntoLogout("save response downloaded file to disk");
                File file = new File(s);
                if(!file.exists()){
                    if(callback != null) callback.onFail(new Exception("SQBA - crate file " + file.getName() + " is fail"));
                    return;
                }
                // When compareHashSQBA returns false the download is deleted and never renamed
                // into place, so a file that fails the check is not left under fileName.
                if(hash != null){
                    try {
                        if (!FileHelper.compareHashSQBA(hash, file, SECRET_KEY)) {
                            FileHelper.delete(file);
                            if(callback != null) callback.onFail(new Exception("SQBA - hashes not equals"));
                            return;
                        }
                    } catch (NoSuchAlgorithmException e) {
                        callback.onFail(e);
                        return;
                    } catch (IOException e) {
                        callback.onFail(e);
                        return;
                    }
                }

                file.renameTo(new File(pathDirFiles, fileName));
                if(callback != null) callback.onSuccess(null);
            }

            @Override
            public void onFail(Exception error) {
                callback.onFail(error);
            }
        });
    }

    /**
     * Lazily creates one mapper and reuses it; the constructor calls this, so mapper is set before
     * loadState reads the state file.
     */
    public static ObjectMapper getObjectMapper(){
        if(mapper == null) mapper = createMapper();
        return mapper;
    }

    /**
     * Null map values are left out of output, setters and "is" getters are not auto-detected,
     * unknown JSON properties are ignored on read, and output is indented.
     */
    private static ObjectMapper createMapper(){
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.disable(SerializationFeature.WRITE_NULL_MAP_VALUES);
        objectMapper.disable(MapperFeature.AUTO_DETECT_SETTERS);
        objectMapper.disable(MapperFeature.AUTO_DETECT_IS_GETTERS);
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
        return objectMapper;
    }

    /**
     * Fails at once for a null or empty list or when no version check is cached; a cached check
     * without filesInfo counts as success with nothing to do. Otherwise the hashed zip is
     * downloaded, unzipped, and each listed local file is compared with and possibly replaced by
     * its packaged copy.
     */
    public void updateAllFiles(List<File> files, final Callback<Void> callback){
        if(files == null || files.size() == 0){
            callback.onFail(new Exception("SQBA - param files is empty"));
            return;
        }
        if(actuallyCheckVersion == null){
            callback.onFail(new Exception("SQBA - at first need check version"));
            return;
        }
        if(actuallyCheckVersion.filesInfo == null){
            printIntoLogout("Not files for update");
            callback.onSuccess(null);
            return;
        }
        printIntoLogout("start download files");
        downloadFile(actuallyCheckVersion.filesInfo.zip, ZIP_FILES_NAME, actuallyCheckVersion.filesInfo.hash, new Callback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // processUnZip also deletes the zip, so only the extracted directory remains, and
                // the finally block below removes it.
                File file = processUnZip(pathDirFiles + File.separator + ZIP_FILES_NAME, pathDirFiles + File.separator + ZIP_FILES_DIR_NAME);
                if(file == null){
                    callback.onFail(new Exception("SQBA - downloaded file with error"));
                    return;
                }
                printIntoLogout("start rewrite all files");
                File hashesFile = new File(file.getAbsolutePath(), ZIP_FILES_RESOURCES_JSON);
                if(!hashesFile.exists()){
                    callback.onFail(new Exception("SQBA - resources.json in zip is not exist"));
                    return;
                }
                List<HashFile> hashFiles;
                try{
                    hashFiles = mapper.readValue(hashesFile, new TypeReference<List<HashFile>>(){});
                    if(hashFiles == null || hashFiles.size() == 0){
                        callback.onFail(new Exception("SQBA - hash downloaded file is fail"));
                        return;
                    }
                    // For each local file, both a same-named packaged file and a hash entry are
                    // needed; if either is missing the file is skipped and left as it is.
                    for(File nextFile : files){
                        printIntoLogout("start rewrite " + nextFile.getName());
                        File oldFile = FileHelper.searchFileInDir(file, nextFile.getName());
                        String hash = null;
                        for(HashFile nextHashObj : hashFiles){
                            if(nextHashObj.fileName.equals(nextFile.getName())){
                                hash = nextHashObj.hash;
                                break;
                            }
                        }
                        if(hash == null || oldFile == null || !oldFile.exists()) continue;
                        // A local file whose hash already matches is kept; otherwise the packaged
                        // copy is renamed over it, which moves it out of the extracted directory.
                        if(!FileHelper.compareHashSQBA(hash, nextFile, SECRET_KEY)){
                            printIntoLogout("hash old and new files is not equals - rewrite file");
                            oldFile.renameTo(nextFile);

                        }else {
                            printIntoLogout("file " + nextFile.getName() + "is already actually");
                        }
                    }
                    printIntoLogout("all files is updated");
                    callback.onSuccess(null);

                }catch (IOException e){
                    callback.onFail(e);
                    return;
                }catch (NoSuchAlgorithmException e){
                    callback.onFail(e);
                    return;
                }finally {
                    // Runs after every path through the try, including the early return and after
                    // callback.onSuccess, so the extracted directory is deleted even when
                    // processing fails.
                    FileHelper.delete(file);
                }
            }

            @Override
            public void onFail(Exception error) {
                callback.onFail(error);
            }
        });

    }

    /**
     * Filters a copy of the stored banners, so changes to the returned list do not touch
     * sqbaState.
     */
    public List<LocalBanner> getNotUsedBanners(){
        List<LocalBanner> list = new ArrayList<>();
        for(LocalBanner nextBanner : getBanners()){
            if(!nextBanner.isUsed()){
                list.add(nextBanner);
            }
        }
        return list;
    }

    private List<LocalBanner> getBanners(){
        return sqbaState.getCopyLocalBannerList();
    }

    /**
     * Brings local banners in line with the cached version check and reports the resulting list
     * once every server banner has been counted. An empty server list deletes all local banners
     * and reports failure.
     */
    public void updateBanners(final Callback<List<LocalBanner>> callback){
        if(actuallyCheckVersion == null){
            callback.onFail(new Exception("SQBA - at first need check version"));
            return;
        }
        if(actuallyCheckVersion.bannersInfoList == null || actuallyCheckVersion.bannersInfoList.size() == 0){
            removeLocalBanner(null);
            callback.onFail(new Exception("SQBA - not banners"));
            return;
        }
        // Drops each local banner whose id and version pair is not in the server list, so a banner
        // whose version changed is removed here and downloaded again below.
        if(sqbaState.getLocalBannerList().size() != 0){
            for(LocalBanner nextLocalBanner : sqbaState.getLocalBannerList()){
                boolean haveRemove = true;
                for(BannersInfo nextBannerInfo : actuallyCheckVersion.bannersInfoList) {
                    if (nextBannerInfo.bannerId.equals(nextLocalBanner.getId()) && nextBannerInfo.version.equals(nextLocalBanner.getVersion())){
                        haveRemove = false;
                        break;
                    }
                }
                if(haveRemove){
                    removeLocalBanner(nextLocalBanner.getId());
                }
            }

        }
        final int countBanners = actuallyCheckVersion.bannersInfoList.size();
        // A one-element array so the anonymous download callbacks can increment the shared count;
        // the final callback fires when it reaches countBanners.
        final int[] responseCount = {0};
        printIntoLogout("Start download all banners zip. Count banners = " + countBanners);
        for(final BannersInfo nextBannerInfo : actuallyCheckVersion.bannersInfoList){
            boolean isExist = false;
            // A banner already stored locally is counted at once without download; if it is the
            // last one to be counted, the result is reported here and the method returns.
            for(LocalBanner nextLocalBanner : sqbaState.getLocalBannerList()){
                if(nextBannerInfo.bannerId.equals(nextLocalBanner.getId())){
                    isExist = true;
                    responseCount[0]++;
                    if(responseCount[0] == countBanners){
                        if(sqbaState.getLocalBannerList().size() == 0){
                            callback.onFail(new Exception("fail download banners"));
                        }else{
                            callback.onSuccess(sqbaState.getCopyLocalBannerList());
                        }
                        return;
                    }
                    break;
                }
            }
            if(!isExist){
                // The local name is the last path segment of the URL, for example ".../b7.zip"
                // gives "b7.zip", unzipped below into the directory "b7" under pathDirFiles.
                final String fileName = nextBannerInfo.zip.substring(nextBannerInfo.zip.lastIndexOf("/") + 1);
                printIntoLogout("Start download banners zip id " + nextBannerInfo.bannerId + " link " + nextBannerInfo.zip );
                downloadFile(nextBannerInfo.zip, fileName, new Callback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        responseCount[0]++;
                        printIntoLogout("download zip number " + responseCount[0] + ". Start unzip");
                        String pathDir = pathDirFiles + File.separator + fileName.substring(0, fileName.lastIndexOf(".zip"));
                        File file = processUnZip(pathDirFiles + File.separator + fileName, pathDir);
                        if(file == null){
                            printIntoLogout("ERROR in process unZip");
                        }else{
                            printIntoLogout("start read banners file from zip dir");
                            File helpJson = new File(file.getAbsolutePath(), ZIP_BANNER_HELP_JSON);
                            if(helpJson.exists()){
                                try {
                                    // Fields from json.json are kept and the server-side id, URLs,
                                    // type and version overwrite the rest, so later comparisons
                                    // use the server values.
                                    LocalBanner localBanner = mapper.readValue(helpJson, LocalBanner.class);
                                    localBanner.setParhDir(pathDir);
                                    localBanner.setId(nextBannerInfo.bannerId);
                                    localBanner.setBannerUrl(nextBannerInfo.bannerUrl);
                                    localBanner.setLink(nextBannerInfo.bannerLink);
                                    localBanner.setType(nextBannerInfo.bannerType);
                                    localBanner.setVersion(nextBannerInfo.version);
                                    sqbaState.getLocalBannerList().add(localBanner);
                                    saveState();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Success and failure paths both count toward countBanners, so a failed
                        // download still lets the final result arrive; it fails only when no
                        // banner is stored at all.
                        if(responseCount[0] == countBanners){
                            if(sqbaState.getLocalBannerList().size() == 0){
                                callback.onFail(new Exception("fail download banners"));
                            }else{
                                callback.onSuccess(sqbaState.getCopyLocalBannerList());
                            }
                        }

                    }

                    @Override
                    public void onFail(Exception error) {
                        responseCount[0]++;
                        if(responseCount[0] == countBanners){
                            if(sqbaState.getLocalBannerList().size() == 0){
                                callback.onFail(new Exception("fail download banners"));
                            }else{
                                callback.onSuccess(sqbaState.getCopyLocalBannerList());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends a random verifyString with pars1, the MD5 of udid + verifyString + SECRET_KEY. The
     * purchase is accepted only when the server reports verify and returns outKey equal to the MD5
     * of "verify" + udid + verifyString + SECRET_KEY; a reply with errorCode 0 that fails this
     * test yields onSuccess(false), not a failure.
     */
    public void checkBillingAndroid(Float sum, String currency, String inAppPurchDataJson, final Callback<Boolean> callback){
        if(random == null) random = new Random();
        final String verifyString = Long.toString(random.nextLong());
        String pars1 = md5FromStr(udid + verifyString + SECRET_KEY);
        NetworkManager.getSqbaApi().checkBillingAndroid(verifyString, pars1, SQBA_KEY, appId, udid, sum, currency, inAppPurchDataJson, generateActionString(), new retrofit.Callback<CheckBillingResponse>() {
            @Override
            public void success(CheckBillingResponse checkBillingResponse, Response response) {
                printIntoLogout("received response check billing-Android");
                if(checkBillingResponse == null || checkBillingResponse.errorCode != 0){
                    if(callback != null) callback.onFail(new Exception("SQBA - check billing response with error"));
                    return;
                }
                String compareStr = md5FromStr("verify" + udid + verifyString + SECRET_KEY);
                if(checkBillingResponse.response.verify && checkBillingResponse.response.outKey.equals(compareStr)){
                    if(callback != null) callback.onSuccess(true);
                }else{
                    if(callback != null) callback.onSuccess(false);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFail(error);
            }
        });
    }

    /**
     * Same challenge and outKey check as the Android variant, with receipt and purchase id instead
     * of purchase JSON.
     */
    public void checkBillingIos(String iosReceipt, String purchaseId, Float sum, String currency, final Callback<Boolean> callback){
        if(random == null) random = new Random();
        final String verifyString = Long.toString(random.nextLong());
        String pars1 = md5FromStr(udid + verifyString + SECRET_KEY);
        NetworkManager.getSqbaApi().checkBillingIos(verifyString, pars1, appId, udid, SQBA_KEY, QBA_VERSION, iosReceipt, purchaseId, sum, currency, new retrofit.Callback<CheckBillingResponse>() {
            @Override
            public void success(CheckBillingResponse checkBillingResponse, Response response) {
                printIntoLogout("received response check billing-IOS");
                if(checkBillingResponse == null || checkBillingResponse.errorCode != 0){
                    if(callback != null) callback.onFail(new Exception("SQBA - check billing response with error"));
                    return;
                }
                String compareStr = md5FromStr("verify" + udid + verifyString + SECRET_KEY);
                if(checkBillingResponse.response.verify && checkBillingResponse.response.outKey.equals(compareStr)){
                    if(callback != null) callback.onSuccess(true);
                }else{
                    if(callback != null) callback.onSuccess(false);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFail(error);
            }
        });
    }

    /**
     * A null id removes every banner; otherwise only banners with that id. Removed banners have
     * their directories deleted, the kept ones form a new list, and the state is saved.
     */
    private void removeLocalBanner(String bannerId){
        List<LocalBanner> newList = new ArrayList<>();
        for(LocalBanner nextLocalBanner : sqbaState.getLocalBannerList()){
            if(bannerId == null || bannerId.equals(nextLocalBanner.getId())){
                FileHelper.delete(new File(nextLocalBanner.getPathDir()));
            }else{
                newList.add(nextLocalBanner);
            }
        }
        sqbaState.setLocalBannersList(newList);
        saveState();
    }

    /**
     * Marks only the first banner with the given id as used and saves; an id with no match changes
     * nothing.
     */
    public void useBanner(String bannerId){
        for(LocalBanner nextLocalBanner : sqbaState.getLocalBannerList()){
            if(nextLocalBanner.getId().equals(bannerId)){
                nextLocalBanner.setUsedFlug();
                saveState();
                break;
            }
        }
    }

    /**
     * The zip is deleted in every case; null is returned when the target is missing or not a
     * directory after unzipping.
     */
    private File processUnZip(String pathZip, String pathUnZipDir){
        ZipHelper.unzip(pathZip, pathUnZipDir);
        File file = new File(pathUnZipDir);
        if(!file.exists() || !file.isDirectory()){
            FileHelper.delete(file);
            file = null;
        }
        printIntoLogout("remove zip");
        FileHelper.delete(new File(pathZip));
        return file;
    }

    private void loadState(){
        if(stateFile.exists()){
            try {
                sqbaState = mapper.readValue(stateFile, SqbaState.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call starts a thread that writes the whole state to the temporary file and then renames
     * it over stateFile, so the state file is swapped in only after a complete write; the lock on
     * stateFile keeps such writes from overlapping.
     */
    private void saveState(){
        if(sqbaState != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (stateFile) {
                        try {
                            mapper.writeValue(stateFileTmp, sqbaState);
                            stateFileTmp.renameTo(stateFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Lowercase hex of the MD5 of the string's default-charset bytes, two digits per byte (32
     * characters); masking with 0xFF turns a byte of -1 into "ff" rather than a sign-extended
     * value.
     */
    private String md5FromStr(String toMD5) {
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        m.update(toMD5.getBytes());
        byte[] digest = m.digest();
        StringBuffer hexString = new StringBuffer();
        for (byte digestChar : digest) {
            hexString.append(String.format("%02x", 0xFF & digestChar));
        }
        return hexString.toString();
    }

    /**
     * Clears the cached check so the next updateVersions call goes to the server again.
     */
    public void resetInfoVersion(){
        actuallyCheckVersion = null;
    }

    /**
     * Must run before the other referral methods, which all use the ReferralsManager it sets up;
     * referral logs are forwarded without the "SQBA - " prefix, and callbackLogout is read at
     * print time, so a later setCallbackLogout still takes effect.
     */
    public void initReferrals(int playerId){
        this.playerId = playerId;
        ReferralsManager.init(playerId);
        ReferralsManager.getInstanse().setCallbackLogout(new CallbackLogout() {
            @Override
            public void print(String info) {
                if(callbackLogout != null) callbackLogout.print(info);
            }
        });
    }

    public void setReferralsServerUrl(String serverUrl){
        ReferralsManager.getInstanse().setServerUrl(serverUrl);
    }

    public void referralsCheckInstallationByRefLink(final Callback<Boolean> callback){
        ReferralsManager.getInstanse().checkInstallationByRefLink(new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                callback.onSuccess(isSuccess);
            }

            @Override
            public void onFail(Exception error) {
                callback.onFail(error);
            }
        });
    }

    public void getReferralsLink(final Callback<String> callback){
        ReferralsManager.getInstanse().getReferralLink(new Callback<String>() {
            @Override
            public void onSuccess(String referralLink) {
                callback.onSuccess(referralLink);
            }

            @Override
            public void onFail(Exception error) {
                callback.onFail(error);
            }
        });
    }

    /**
     * Runs on a new thread. The last reward id is read from rewardFile only while it is 0, sent to
     * ReferralsManager, and the returned id is stored in memory and in rewardFile through the
     * temporary file before rewardCount is delivered.
     */
    public void takeReward(final Callback<Integer> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(lastRewardId == 0 && rewardFile.exists()){
                    try {
                        lastRewardId = mapper.readValue(rewardFile, Integer.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                ReferralsManager.getInstanse().takeReward(new Callback<TakeRewardResult>() {
                    @Override
                    public void onSuccess(TakeRewardResult takeRewardResult) {
                        lastRewardId = takeRewardResult.lastRewardId;
                        try {
                            mapper.writeValue(rewardTmpFile, takeRewardResult.lastRewardId);
                            rewardTmpFile.renameTo(rewardFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        callback.onSuccess(takeRewardResult.rewardCount);
                    }

                    @Override
                    public void onFail(Exception error) {
                        callback.onFail(error);
                    }
                }, lastRewardId);
            }
        }).start();
    }

}

/*
 * Collects alerts raised by game logic into separate FIFO queues, one for each alert type, which
 * the presentation side drains one item at a time. Each show method builds an Alert, MicroAlert or
 * HelpAlert with a kind code and, where needed, an info map of named values. It then passes the
 * alert to a private enqueue helper, which appends it and broadcasts an intent through
 * Common.sendIntent so listeners know to poll. Consumers call the matching next method until it
 * returns null, and the clean methods drop pending items. The queues are unsynchronized
 * LinkedLists.
 */
package com.torromex.rupee.model.alerts;

import com.torromex.rupee.Common;
import com.torromex.rupee.controller.core.ClickerCoreApplication;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.game.entities.FortuneOutcome;
import com.torromex.rupee.model.game.entities.achievement.Achievement;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class AlertsManager {
    /**
     * Besides the plain alerts, this queue also receives help-style Alert kinds, such as the one
     * showHelpPPS enqueues.
     */
    private Queue<Alert> alertQueue = new LinkedList<Alert>();
    private Queue<MicroAlert> microAlertQueue = new LinkedList<MicroAlert>();
    private Queue<HelpAlert> helpAlertQueue = new LinkedList<HelpAlert>();
    private Queue<HelpAlert> battleHelpAlertQueue = new LinkedList<HelpAlert>();

    /**
     * Removes and returns the oldest pending alert, or null when none is waiting. Polling an empty
     * LinkedList would also yield null, so the empty check only makes that explicit.
     */
    public Alert nextAlert() {
        if(alertQueue.isEmpty())
            return  null;

        return alertQueue.poll();
    }

    public MicroAlert nextMicroAlert() {
        if(microAlertQueue.isEmpty())
            return  null;

        return microAlertQueue.poll();
    }

    public HelpAlert nextHelpAlert() {
        if(helpAlertQueue.isEmpty())
            return  null;

        return helpAlertQueue.poll();
    }

    public HelpAlert nextBattleHelpAlert() {
        if(battleHelpAlertQueue.isEmpty())
            return  null;

        return battleHelpAlertQueue.poll();
    }

    private void addAlertToQueue(Alert alert) {
        alertQueue.add(alert);
        // The broadcast goes out after the add, so a receiver that calls nextAlert in response
        // finds the new item already there.
        Common.sendIntent("alert_added_to_queue");
    }

    public void showStarShopAlert() {
        addAlertToQueue(new Alert(Alert.ALERT_KIND_STAR_SHOP, null));
    }

    /**
     * The map holds the needed star count under "stars", and the callback under "onSuccess" only
     * when one is supplied. A consumer must treat a missing onSuccess as no callback. For example,
     * (50, null) enqueues a map holding only stars=50.
     */
    public void showStarShopAlertWithStarsNeeded(int needStars, Block<Void> successBlock) {

        Map<String, Object> alertInfo = new HashMap<String, Object>();
        alertInfo.put("stars", needStars);
        if(successBlock != null)
            alertInfo.put("onSuccess", successBlock);

        addAlertToQueue(new Alert(Alert.ALERT_KIND_STAR_SHOP, alertInfo));
    }

    /**
     * Outcome and reason are stored as given, so either key may map to a null value.
     */
    public void showAfterSpinRouletteAlert(FortuneOutcome outcome, String reason) {
        Map<String, Object> alertInfo = new HashMap<String, Object>();
        alertInfo.put("outcome", outcome);
        alertInfo.put("message", reason);

        addAlertToQueue(new Alert(Alert.ALERT_KIND_AFTER_SPIN, alertInfo));
    }

    public void showHelpPPS() {
        addAlertToQueue(new Alert(Alert.ALERT_KIND_HELP_PPS, null));
    }

    /**
     * The boolean is autoboxed and stored under "aboutGold".
     */
    public void showHelpLeagueReward(boolean forGold) {
        Map<String, Object> alertInfo = new HashMap<String, Object>();
        alertInfo.put("aboutGold", forGold);

        addAlertToQueue(new Alert(Alert.ALERT_KIND_LEAGUE_REWARD, alertInfo));
    }


    /**
     * The caller's map is stored as it is, so the caller picks its keys, and any later change the
     * caller makes shows through the queued alert.
     */
    public void showVideoRewardAlert(Map<String, Object> alertInfo) {
        addAlertToQueue(new Alert(Alert.ALERT_KIND_VIDEO_REWARD, alertInfo));
    }

    private void addMicroAlertToQueue(MicroAlert alert) {
        microAlertQueue.add(alert);
        Common.sendIntent("alert_added_to_queue");
    }

    /**
     * Queues the on-screen notice first, then unlocks the matching Google Play Games achievement
     * when it can. A null achievement does nothing at all. A null or empty console id, a missing
     * game helper or a signed-out player still leave the micro alert queued, but skip the unlock.
     */
    public void showAchievementMicroAlert(Achievement achievement) {
        if(achievement == null)
            return;

        Map<String, Object> alertInfo = new HashMap<String, Object>();
        alertInfo.put("achievement", achievement);

        addMicroAlertToQueue(new MicroAlert(MicroAlert.MICRO_ALERT_KIND_ACHIEVEMENT, alertInfo));
        String id = achievement.getIdInConsole();

        if(id==null || id.isEmpty())
            return;

        // This check runs before isSignedIn so the chained calls below cannot dereference a null
        // helper.
        if(ClickerCoreApplication.getGameHelper() == null)
            return;

        //Пользователь не залогинен
        if (!ClickerCoreApplication.getGameHelper().isSignedIn())
            return;

        // Reached only after all three checks pass. It reads getIdInConsole again rather than
        // reusing id.
        Games.Achievements.unlock(ClickerCoreApplication.getGameHelper().getApiClient(), achievement.getIdInConsole());
    }

    public void showLeagueChangedMicroAlert() {
        addMicroAlertToQueue(new MicroAlert(MicroAlert.MICRO_ALERT_KIND_LEAGUE, null));
    }

    public void showCompleteBuildingMicroAlert() {
        addMicroAlertToQueue(new MicroAlert(MicroAlert.MICRO_ALERT_KIND_BUILDINGCOMPLETE, null));
    }

    private void addHelpAlertToQueue(HelpAlert alert) {
        helpAlertQueue.add(alert);
        // Help alerts use a different intent action from the other queues, so a receiver can tell
        // to call nextHelpAlert.
        Common.sendIntent("alert_help_added_to_queue");
    }

    private void addHelpBattleAlertToQueue(HelpAlert alert) {
        helpAlertQueue.add(alert);
        Common.sendIntent("alert_help_added_to_queue");
    }

    public void showHelpMountainFirst() {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_FIRSTMOUNTAIN, null));
    }

    public void showHelpPowerup() {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_POWERUP, null));
    }

    public void showHelpSomeCoins() {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_SOMECOINS, null));
    }

    public void showHelpDailyReward() {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_DAILYREWARD, null));
    }

    public void showHelpBuilding() {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_BUILDING, null));
    }

    public void showHelpCollector(){
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_COLLECTOR, null));
    }

    public void showHelpBank(){
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_BANK, null));
    }

    public void showHelpMoreCoins(){
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_MORECOINS, null));
    }

    public void showPushEnablingAlert() {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_PUSHENABLING, null));
    }

    public void showHelpCollectBank() {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_COLLECTBANK, null));
    }

    public void showHelpSecondBuilding() {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_SECONDBUILDING, null));
    }

    public void cleanMicroAlertQueue() { microAlertQueue.clear();}

    public void cleanHelpQueue() {
        helpAlertQueue.clear();
    }

    public void cleanAlertQueue() {
        alertQueue.clear();
    }

    /**
     * Clears the ordinary, micro and help queues, in that order. The battle help queue is left as
     * it is.
     */
    public void cleanAllQueues() {
        cleanAlertQueue();
        cleanMicroAlertQueue();
        cleanHelpQueue();
    }

}

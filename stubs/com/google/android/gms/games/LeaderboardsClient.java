// Stand-in for Play Games' leaderboards: it keeps the scores the game submitted this run.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {

    /** Each leaderboard's submitted scores this run, for tests to read. */
    public static final Map<String, List<Long>> scores = new HashMap<>();

    public void submitScore(String leaderboardId, long score) {
        scores.computeIfAbsent(leaderboardId, id -> new ArrayList<>()).add(score);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }
}

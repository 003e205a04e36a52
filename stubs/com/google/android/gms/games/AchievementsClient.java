// Stand-in for Play Games' achievements: it keeps what the game unlocked and incremented this run.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {

    /** What the game sent this run, for tests to read. */
    public static final Set<String> unlocked = new HashSet<>();
    public static final Map<String, Integer> increments = new HashMap<>();

    public void unlock(String id) {
        unlocked.add(id);
    }

    public void increment(String id, int numSteps) {
        increments.merge(id, numSteps, Integer::sum);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}

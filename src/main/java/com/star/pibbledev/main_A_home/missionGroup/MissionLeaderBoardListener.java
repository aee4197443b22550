/*
 * Navigation callbacks that MissionLeaderBoardLinearLayout calls when its banner or leaderboard
 * link is tapped.
 */
package com.star.pibbledev.main_A_home.missionGroup;

public interface MissionLeaderBoardListener {
    void goToMissionLeaderBoard();

    void goToMissionDetail();
}

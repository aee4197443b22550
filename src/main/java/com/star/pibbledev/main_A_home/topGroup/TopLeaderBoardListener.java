/*
 * Callback contract with eight category click handlers, each passed a boolean selection flag, plus
 * two navigation requests that take no arguments.
 */
package com.star.pibbledev.main_A_home.topGroup;

public interface TopLeaderBoardListener {

    void onClickNews(boolean isSelected);

    void onClickCoin(boolean isSelected);

    void onClickHot(boolean isSelected);

    void onClickWebtoon(boolean isSelected);

    void onClickNewbie(boolean isSelected);

    void onClickFunding(boolean isSelected);

    void onClickPromote(boolean isSelected);

    void onClickShopping(boolean isSelected);

    /**
     * Unlike the click handlers above, these carry no selection state.
     */
    void goToBannerDetail();

    void goToLeaderBoard();
}

package com.elvania.crm.listener.pagescroll;

/**
 * A tab whose list scrolls under its host's shared header.
 */
public interface IScrollList {

    void adjustScroll(int scrollHeight);

    void setFragmentPosition(int fragmentPosition);

    int getFragmentPosition();

    void setScrollTabHolder(ScrollTabHolder scrollTabHolder);

    /** Adds a spacer as tall as the holder's header above the list rows. */
    void setListHeader();

    int getFirstVisiblePosition();
}

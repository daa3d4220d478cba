package com.netease.notification;

/**
 * One emoji of the picker.
 */
public class Emotion {
}

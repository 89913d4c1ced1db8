package com.zallenor.asuswebstorage.view.message.activity;

/**
 * The message center opened from the drawer's message button (AWSBaseSherlockActivity
 * msgCenterBtFunction): the message list of MessageInfoListActivity.
 */
public class NotificationCenterActivity extends MessageInfoListActivity {
}

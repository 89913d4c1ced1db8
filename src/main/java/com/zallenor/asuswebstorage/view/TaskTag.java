/*
 * One shared text constant, so the extra's value is written in one place.
 */
package com.zallenor.asuswebstorage.view;

/**
 * Values of the "taskTAG" extra that are not a page: RESUME_APP brings the app back as it was,
 * from the auto-upload notification.
 */
public class TaskTag {
	public static final String RESUME_APP = "resume_app";
}

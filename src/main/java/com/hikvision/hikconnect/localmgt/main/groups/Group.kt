package com.hikvision.hikconnect.localmgt.main.groups

/**
 * Base of the views that a screen shows and hides together.
 */
abstract class Group

/*
 * Declares a class with no fields or methods.
 */
package com.dorbeza.srmApp.utility.service;

public class SnGetNotificationList {
}

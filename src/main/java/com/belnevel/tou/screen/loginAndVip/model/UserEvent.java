/*
 * Carries no data; LoginActivity posts one on EventBus after each successful login.
 */
package com.belnevel.tou.screen.loginAndVip.model;

public class UserEvent {
}

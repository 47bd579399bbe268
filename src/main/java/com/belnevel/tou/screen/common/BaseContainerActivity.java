package com.belnevel.tou.screen.common;

import com.belnevel.tou.screen.base.BaseActivity;

/**
 * Base of screens that hold a banner container (filled with BaseActivity.loadBanner).
 */
public abstract class BaseContainerActivity extends BaseActivity {
}

/*
 * Declares the app's Glide module and keeps all of Glide's default configuration.
 */
package com.belmelia.salesservices.utility

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyAppGlideModule : AppGlideModule()

/*
 * Static setters, each writing one field of an ApplicationFunke. Because they assign the fields
 * directly from another class, those fields cannot be private. The tab bar item and the web view
 * module are stored as providers rather than as instances.
 */
package de.lorvanix;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.modules.factory.TabBarItemFactory;
import com.velrotor.reader.base.modules.factory.VLModuleFactory;

import inject.InstanceProvider;

import app.webmodule.WebViewModule;

public final class ApplicationFunkeFieldInjector {

    public static void setResources(ApplicationFunke instance, AppResources appResources) {
        instance.appResources = appResources;
    }

    /**
     * Stores the provider itself, so a new SupportTabbarItem is created only when its get method
     * is called.
     */
    public static void setSupportTabbar(ApplicationFunke instance, InstanceProvider<SupportTabbarItem> supportTabbarItem) {
        instance.supportTabbar = supportTabbarItem;
    }

    public static void setTabBarItemFactory(ApplicationFunke instance, TabBarItemFactory tabBarItemFactory) {
        instance.tabBarItemFactory = tabBarItemFactory;
    }

    /**
     * Note that the target field is vlModuleFactory, not moduleFactory.
     */
    public static void setModuleFactory(ApplicationFunke instance, VLModuleFactory moduleFactory) {
        instance.vlModuleFactory = moduleFactory;
    }

    public static void setSollazoWebViewModule(ApplicationFunke instance, InstanceProvider<WebViewModule> sollazoWebViewModule) {
        instance.sollazoWebViewModule = sollazoWebViewModule;
    }
}

package com.welvitro.loadui.view.profile;

/**
 * The assisted factory of the load profile views that the load module installs.
 */
public interface LoadProfileViewFactory
{
}

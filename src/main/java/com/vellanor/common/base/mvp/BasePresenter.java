package com.vellanor.common.base.mvp;

/**
 * Presenter of an MVP screen; the screens of this app have none.
 */
public interface BasePresenter {
}

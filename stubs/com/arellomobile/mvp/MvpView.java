// Stand-in for Moxy 1.x (com.arellomobile.mvp): the marker interface of every view.
package com.arellomobile.mvp;

public interface MvpView {
}

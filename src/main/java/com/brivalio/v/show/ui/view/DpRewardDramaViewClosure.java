package com.brivalio.v.show.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/** Runs DpRewardDramaView's click body when the aspect proceeds; state = {view, clicked view, join point}. */
public class DpRewardDramaViewClosure extends AroundClosure {
    public DpRewardDramaViewClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        DpRewardDramaView.onClickBody((DpRewardDramaView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

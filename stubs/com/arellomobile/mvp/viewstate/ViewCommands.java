// Stand-in for Moxy 1.x (com.arellomobile.mvp.viewstate): the queue of view commands that each command's strategy keeps for replay.
package com.arellomobile.mvp.viewstate;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.StateStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewCommands<View extends MvpView> {
    private static final Map<Class<? extends StateStrategy>, StateStrategy> STRATEGIES = new HashMap<>();

    private final List<ViewCommand<View>> state = new ArrayList<>();

    public void beforeApply(ViewCommand<View> viewCommand) {
        getStateStrategy(viewCommand).beforeApply(state, viewCommand);
    }

    public void afterApply(ViewCommand<View> viewCommand) {
        getStateStrategy(viewCommand).afterApply(state, viewCommand);
    }

    public boolean isEmpty() {
        return state.isEmpty();
    }

    public List<ViewCommand<View>> getCurrentState() {
        return new ArrayList<>(state);
    }

    /**
     * Replays to the view every kept command it has not received yet.
     */
    public void reapply(View view, Set<ViewCommand<View>> currentState) {
        List<ViewCommand<View>> commands = new ArrayList<>(state);
        for (ViewCommand<View> command : commands) {
            if (currentState.contains(command)) {
                continue;
            }
            command.apply(view);
            afterApply(command);
        }
    }

    private static StateStrategy getStateStrategy(ViewCommand<?> viewCommand) {
        Class<? extends StateStrategy> type = viewCommand.getStrategyType();
        synchronized (STRATEGIES) {
            StateStrategy strategy = STRATEGIES.get(type);
            if (strategy == null) {
                try {
                    strategy = type.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalArgumentException("Unable to create state strategy: " + type, e);
                }
                STRATEGIES.put(type, strategy);
            }
            return strategy;
        }
    }
}

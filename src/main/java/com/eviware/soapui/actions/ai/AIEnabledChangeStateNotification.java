package com.eviware.soapui.actions.ai;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Event posted on the event bus to carry the AI integration state. The state is fixed when the
 * event is constructed.
 */
public class AIEnabledChangeStateNotification implements ReadyApiMessage {

    private final boolean aiEnabled;

    /**
     * Constructs a new {@code AIEnabledChangeStateNotification} with the specified AI state.
     *
     * @param aiEnabled the new state of AI
     */
    public AIEnabledChangeStateNotification(boolean aiEnabled) {
        this.aiEnabled = aiEnabled;
    }

    /**
     * Returns the state of AI.
     *
     * @return {@code true} if AI is enabled, {@code false} otherwise
     */
    public boolean isAiEnabled() {
        return aiEnabled;
    }
}

/*
 * Checks that a three-stage flow pauses on a stage that returns WAITING and resumes only when that
 * stage completes, passing the stage's result code on to onFinished.
 */
package com.garlavo.common.task.flow;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class StageFlowTest {

    private final List<String> log = new ArrayList<>();
    private StageFlow.Stage held;

    private final StageFlow flow = new StageFlow(3, new StageFlow.StageRunner() {
        @Override
        public StageFlow.StageResult onStage(StageFlow.Stage stage, int stageNumber) {
            log.add("stage " + stageNumber);
            if (stageNumber != 2) return StageFlow.StageResult.FINISHED;
            held = stage;
            // The result code -2 set while waiting is the value onFinished later receives.
            stage.setResultCode(-2);
            return StageFlow.StageResult.WAITING;
        }

        @Override
        public void onFinished(int resultCode) {
            log.add("finished " + resultCode);
        }
    });

    @Test
    public void aWaitingStageHoldsTheFlowUntilItCompletesOnce() {
        // run returns 1 here, with stages 1 and 2 logged and the flow held at stage 2.
        assertEquals(1, flow.run(1));
        assertEquals("[stage 1, stage 2]", log.toString());

        held.complete();
        // A second complete is ignored, so stage 3 and finished are each logged only once.
        held.complete();
        assertEquals("[stage 1, stage 2, stage 3, finished -2]", log.toString());
    }
}

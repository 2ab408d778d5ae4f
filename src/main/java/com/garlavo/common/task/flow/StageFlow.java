package com.garlavo.common.task.flow;

/**
 * Runs numbered stages in order. A stage that answers WAITING holds the flow until its
 * {@link Stage#complete()} is called; the flow then goes on with the next stage.
 */
public class StageFlow {

    public enum StageResult {
        FINISHED, WAITING
    }

    public interface StageRunner {
        StageResult onStage(Stage stage, int stageNumber);

        /**
         * Called once the last stage has finished, with the result code the stages set last.
         */
        void onFinished(int resultCode);
    }

    private final int lastStage;
    private final StageRunner runner;
    private final Stage stage = new Stage();

    public StageFlow(int lastStage, StageRunner runner) {
        this.lastStage = lastStage;
        this.runner = runner;
    }

    /**
     * Runs the stages from fromStage up to the last one and returns the last stage that finished
     * before one waited (fromStage - 1 when the first one waits).
     */
    public int run(int fromStage) {
        for (int number = fromStage; number <= lastStage; number++) {
            stage.number = number;
            stage.waiting = true;
            if (runner.onStage(stage, number) == StageResult.WAITING) return number - 1;
            stage.waiting = false;
        }
        runner.onFinished(stage.resultCode);
        return lastStage;
    }

    public class Stage {
        private int number;
        private int resultCode;
        private boolean waiting;

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        /**
         * Ends a waiting stage; a stage that is not waiting is left as it is.
         */
        public void complete() {
            if (!waiting) return;
            waiting = false;
            run(number + 1);
        }
    }
}

// Stands in for the analytics library's dispatcher, which hands queued events to the upload agent.
package dispatch;

import agent.AgentHolder;
import upload.UploadQueue;

public class Dispatcher {
    public final AgentHolder agentHolder;
    public final UploadQueue uploadQueue;

    public Dispatcher(AgentHolder agentHolder, UploadQueue uploadQueue) {
        this.agentHolder = agentHolder;
        this.uploadQueue = uploadQueue;
    }
}

// Stands in for the analytics library's dispatcher, which hands queued events to the upload agent.
package dispatch;

import agent.AgentHolder;
import upload.UploadQueue;

public class Dispatcher {

    public Dispatcher(AgentHolder agentHolder, UploadQueue uploadQueue) {
    }
}

/*
 * Command-line sample that builds a ScalePodHWrapper from the broker url, user and password, and
 * creates a ScalePodH message on the wrapper's session. It then registers a listener that prints
 * task progress and blocks in executeScalePodH until the task finishes, fails or times out.
 */
package com.lanvebex.infra.cloud.cloudmom.sdk;

import com.lanvebex.infra.cloud.cloudmom.MOMException;
import com.lanvebex.infra.cloud.cloudmom.MomMapMessage;
import com.lanvebex.infra.cloud.cloudmom.ScalePodHActionMessage;
import com.lanvebex.infra.cloud.cloudmom.TaskNotificationMessage;

import jakarta.jms.JMSException;

import javax.naming.NamingException;

public class WrapperScalePodHSample {
	
	
	

	/**
	 * Needs three arguments; with fewer, reading args throws ArrayIndexOutOfBoundsException before
	 * any connection is made.
	 */
	public static void main(String[] args) throws MOMException, JMSException, InterruptedException, NamingException {

		// broker url (for example failover:(tcp://localhost:61616)), user, password
		String cloudUrl = args[0];
		// The ActiveMQ JNDI initial context factory, passed to the wrapper as its queue factory.
		String cloudQueueFactory = "org.apache.activemq.jndi.ActiveMQInitialContextFactory";
		String cloudRequestsDestinationName = "SvcCtrl.requests";
		String cloudUser = args[1];
		String cloudPassword = args[2];

		// Instantiate the CloudMOM Wrapper:
		ScalePodHWrapper wrapper =  new ScalePodHWrapper(cloudUrl,cloudQueueFactory,cloudRequestsDestinationName,cloudUser,cloudPassword);

		// Create a ScalePodH action message
		 ScalePodHActionMessage message = ScalePodHActionMessage.serializeScalePodHActionMessage(wrapper.getSession(),"203.0.113.10","KafkaBroker",1);
		
		 // Must be set before executeScalePodH runs, because both of the wrapper's listeners call
		 // it on each accepted notification.
		 wrapper.setListener(new MyListener());
		 // The wrapper raises each timeout to its minimum. 60 stays 60 seconds because it is above
		 // 30, but 1200 becomes 1500 seconds, which is 25 minutes.
		 wrapper.executeScalePodH(message,60,1200);	
		 
	}

	static class MyListener implements MOMWrapperCallbackListener {
		
			 public MyListener() {

			 }

			@Override
			public void execute(MomMapMessage message) throws MOMException {

				 // Both wrappers pass only TaskNotificationMessage objects, which this cast relies
				 // on.
				 TaskNotificationMessage taskMessage = (TaskNotificationMessage) message;

				 if(taskMessage.getTaskStatus().equals("momKo") ||
				   taskMessage.getTaskStatus().equals("pending") ||
				   taskMessage.getTaskStatus().equals("running") ){
					System.out.println("--> New created taskID : " + taskMessage.getTaskID());
				 }
				 if(taskMessage.getTaskStatus().equals("failed")){
					System.out.println("--> Failure Reason :" + taskMessage.getFailureReason());
				 }
				 if(taskMessage.getTaskStatus().equals("done")){
					try {
						// The done notification's map message is read for these two object
						// properties; any error is printed instead of being thrown back into the
						// wrapper's listener.
						String vmIpAddress = (String) message.getMapMessage().getObjectProperty("vmIpAddress");
						String vmInstanceID = (String) message.getMapMessage().getObjectProperty("vmInstanceID");
						System.out.println("--> vmIpAddress = " + vmIpAddress + " vmInstanceID = " + vmInstanceID);
					} catch (Exception e) {
						e.printStackTrace();
					}
				 }
			}
		}
}

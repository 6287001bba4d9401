package com.lanvebex.infra.cloud.cloudmom.sdk;

import com.lanvebex.infra.cloud.cloudmom.MOMException;
import com.lanvebex.infra.cloud.cloudmom.ScalePodHActionMessage;
import com.lanvebex.infra.cloud.cloudmom.TaskNotificationMessage;
import com.lanvebex.infra.cloud.messaging.MessageBusClient;
import com.lanvebex.infra.cloud.messaging.MessageBusSession;

import jakarta.jms.DeliveryMode;
import jakarta.jms.JMSException;
import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageListener;
import jakarta.jms.MessageProducer;
import jakarta.jms.Queue;
import jakarta.jms.TemporaryQueue;
import jakarta.jms.Topic;

import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.naming.NamingException;

/**
 * Same scalePodH flow as CloudMOMWrapper but built on a single MessageBusSession with a temporary
 * reply queue.
 */
public class  ScalePodHWrapper {

	final int TASKID_TIMEOUT = 30;           //in seconds
	final int SCALE_TIMEOUT = 1500;         //in seconds

	private String destinationName;
	private TaskNotificationMessage notifMsg;
	private MOMWrapperCallbackListener listener;
	MessageBusClient client;
	MessageBusSession session;
	MessageProducer requestProducer;
	MessageConsumer taskIdReceiver;
	MessageConsumer topicReceiver;
	private String correlationId;
	private String taskID;
	/**
	 * Creates a ScalePodHWrapper with the provided url, queueFactory, destinationType, destinationName, user and password.
	 * @param url The url of the CloudMOM server.
	 * @param queueFactory The queue factory to be used.
	 * @param destinationName the requests destination name
	 * @param user the user name used for connection
	 * @param password the password used for connection
	 * @throws MOMException
	 */
	public ScalePodHWrapper(String url, String queueFactory, String destinationName, String user, String password) throws MOMException, JMSException, NamingException {

		this.destinationName = destinationName;
		// The connection is started here, so one wrapper holds an open connection until
		// executeScalePodH closes it.
		client = new MessageBusClient(url, user, password, queueFactory, false);
		client.startConnection();
		this.session = (MessageBusSession)client.createSession();
	}

	/**
	 * Executing scalePodH action message

	 * @param message action message
	 * @param taskIdTimeout time after which message receiver closes job ID listener
	 * @param scaleTimeout overall time to complete command request to scale
	 * @return Task Notification message
	 * @throws JMSException
	 * @throws InterruptedException
	 */
	public TaskNotificationMessage executeScalePodH(ScalePodHActionMessage message, int taskIdTimeout, int scaleTimeout) throws MOMException, JMSException, InterruptedException, NamingException {

		if (taskIdTimeout < TASKID_TIMEOUT ) taskIdTimeout=TASKID_TIMEOUT;
		if (scaleTimeout < SCALE_TIMEOUT ) scaleTimeout=SCALE_TIMEOUT;


		RequestResponseListener requestListener = this.new  RequestResponseListener();
		TopicListener topicListener = this.new TopicListener();
		try {
			Queue queue = session.createQueue(destinationName);
			requestProducer = session.createProducer(queue);
			requestProducer.setDeliveryMode(DeliveryMode.PERSISTENT);

			// The temporary queue exists only for this session, so replies are lost once the session
			// is closed.
			TemporaryQueue replyDestination = session.createTemporaryQueue();
			taskIdReceiver = session.createConsumer(replyDestination);

			taskIdReceiver.setMessageListener(requestListener);

			// Topic consumer is created before sending so notifications for the new task are not
			// missed.
			Topic topic = session.createTopic("SvcCtrl.tasks.operations");
			topicReceiver = session.createConsumer(topic);
			topicReceiver.setMessageListener(topicListener);

			correlationId = UUID.randomUUID().toString();
			message.getMapMessage().setJMSCorrelationID(correlationId);
			message.getMapMessage().setJMSReplyTo(replyDestination);

			// Pause before sending so both consumers are ready when the reply and notifications
			// arrive.
			Thread.sleep(2000);
			requestProducer.send(message.getMapMessage());
		} catch (Exception e) {
			// nothing will answer: the session, with its consumers, and the connection are closed
			// before the error goes to the caller
			session.close();
			client.closeConnection();
			throw e;
		}
		System.out.println("-->Closing requestProducer ");
		requestProducer.close();

		// Returns after the reply with this call's correlation id, whose listener releases its
		// permit in finally even on errors.
		if (!requestListener.finished.tryAcquire(taskIdTimeout, TimeUnit.SECONDS)) {
			System.out.println("--> Closing taskIdReceiver, topicReceiver, session and connection as Listener did not receive taskID within timeout.");
			taskIdReceiver.close();
			topicReceiver.close();
			session.close();
			client.closeConnection();
			throw new InterruptedException("The listener did not receive taskID within "+ taskIdTimeout +" seconds");
		}

		//close the taskIdReceiver Queue when taskID is received
		if(taskID!=null && !taskID.isEmpty()) {
			System.out.println("--> Closing taskIdReceiver");
			taskIdReceiver.close();
		}
		// Without a task id the request was rejected, or its reply could not be read: everything
		// is closed here, since JMS forbids it from the session's own listener, and a rejection
		// goes to the caller with its status and failure reason.
		else {
			System.out.println("--> Closing taskIdReceiver, topicReceiver, session and connection as obtained task id is null");
			taskIdReceiver.close();
			topicReceiver.close();
			session.close();
			client.closeConnection();
			if (requestListener.rejection != null)
				throw requestListener.rejection;
		}

		//close the topic subscription and session
		if(taskID!=null && !taskID.isEmpty()) {

			 // Unlike CloudMOMWrapper, the first final notification for the task id releases the
			 // wait, regardless of quantity.
			 if (!topicListener.finished.tryAcquire(scaleTimeout, TimeUnit.SECONDS))
			 {
				 	System.out.println("--> Closing topicReceiver, session and connection as all scaleH tasks are not completed within timeout");
				 	topicReceiver.close();
				 	session.close();
				 	client.closeConnection();

					throw new InterruptedException("Scale operation is not completed within "+ scaleTimeout/60 +" minutes");
			 }
			 System.out.println("--> Closing  topicReceiver, session and connection");
			 topicReceiver.close();
			 session.close();
			 // Connection is closed here, so the wrapper cannot run a second request.
			 client.closeConnection();
		}

		return notifMsg;
	}

	public MessageBusSession getSession() {
		return session;
	}
	

	public void setListener(MOMWrapperCallbackListener listener) {
		this.listener=listener;
	}



	public  class RequestResponseListener implements MessageListener {

		private Semaphore finished;
		private MOMException rejection;

		public RequestResponseListener() throws InterruptedException {

			finished = new Semaphore(1);
			finished.acquire();
		}

		@Override
		public void onMessage(Message message) {

			boolean reply = false;
			try {

				if ( message instanceof MapMessage) {
					if (correlationId.equals(message.getJMSCorrelationID())) {
						reply = true;
						message.acknowledge();
						if (message.getJMSType().equals(TaskNotificationMessage.class.getCanonicalName())){
							notifMsg =  TaskNotificationMessage.deserializeTaskNotificationMessage((MapMessage) message);
							taskID= notifMsg.getTaskID();

							// A null or empty task id means rejection; the status and failure reason
							// go into the exception, which the caller throws.
							if (taskID == null || taskID.isEmpty()) {
								rejection = new MOMException(notifMsg.getTaskStatus() + ":" + notifMsg.getFailureReason(), MOMException.errorCode.UserError);
								throw rejection;
							}
							listener.execute(notifMsg);
						}
					}
				}

			}catch(Exception e){
				e.printStackTrace();

			} finally {
				if (reply)
					finished.release();
			}

		}

	}

	/**
	 * Releases the caller on the first "done" or "failed" notification matching the obtained task
	 * id.
	 */
	public  class TopicListener implements MessageListener  {

		private Semaphore finished;
		public TopicListener() throws InterruptedException {

			this.finished = new Semaphore(1);
			finished.acquire();
		}

		@Override
		public void onMessage(Message message) {

			try {

				if ( message instanceof MapMessage) {
					if (message.getJMSType().equals(TaskNotificationMessage.class.getCanonicalName())){
						TaskNotificationMessage notification = TaskNotificationMessage.deserializeTaskNotificationMessage((MapMessage) message);
					  	// only this task's notifications are kept as the result
					  	if(taskID!=null && !taskID.isEmpty() && taskID.equals(notification.getTaskID())) {
					  		notifMsg = notification;
						    // Notifications without a status are ignored rather than failing the
						    // comparison.
						    if(notifMsg.getTaskStatus()!=null) {
								if (notifMsg.getTaskStatus().equals("done") || notifMsg.getTaskStatus().equals("failed")) {
									listener.execute(notifMsg);
									finished.release();
								}
						    }
					  }
					}
				}

			}catch(JMSException e){
				e.printStackTrace();

			} catch (MOMException e) {
				e.printStackTrace();
			}

		}

	}
}

package com.lanvebex.infra.cloud.cloudmom.sdk;

import com.lanvebex.infra.cloud.cloudmom.CloudMOM;
import com.lanvebex.infra.cloud.cloudmom.MOMException;
import com.lanvebex.infra.cloud.cloudmom.ScalePodHActionMessage;
import com.lanvebex.infra.cloud.cloudmom.TaskNotificationMessage;

import jakarta.jms.JMSException;
import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.MessageListener;

import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Sends a scalePodH request over CloudMOM and blocks until the task id arrives and then until
 * every requested pod has reported a final status.
 */
public class  CloudMOMWrapper {

	/**
	 * Lower bounds: caller timeouts below these are raised to them, so 60 and 1200 become 60 and
	 * 1500.
	 */
	final int TASKID_TIMEOUT = 30;           //in seconds
	final int SCALE_TIMEOUT = 1500;         //in seconds

	private String url;
	private String factory;
	private CloudMOM.DestinationType destination;
	private String destinationName;
	private String user;
	private String password;
	private TaskNotificationMessage notifMsg;
	private MOMWrapperCallbackListener listener;
	CloudMOM requestProducer;
	CloudMOM taskIdReceiver;
	private CloudMOM topicReceiver;
	private String correlationId;
	private String taskID;
	private int requestedQuantity;

	/**
	 * Creates a CloudMOMWrapper with the provided url, queueFactory, destinationType, destinationName, user and password.
	 * @param url The url of the cloudMOM server.
	 * @param queueFactory The queue factory to be used.
	 * @param destination the requests destination type (queue or topic)
	 * @param destinationName the requests destination name
	 * @param user the user name used for connection
	 * @param password the password used for connection
	 * @throws MOMException
	 */
	@Deprecated
	public CloudMOMWrapper(String url, String queueFactory,
						   CloudMOM.DestinationType destination, String destinationName, String user, String password
	) throws MOMException {

		this.url = url;
		this.factory = queueFactory;
		this.destination = destination;
		this.destinationName = destinationName;
		this.user = user;
		this.password = password;
		this.requestProducer = new CloudMOM(url,queueFactory,destination,destinationName,user,password);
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
	public TaskNotificationMessage executeScalePodH(ScalePodHActionMessage message, int taskIdTimeout, int scaleTimeout) throws MOMException, JMSException, InterruptedException {

		// Both timeouts are in seconds; the scale one is reported in minutes on failure, e.g.
		// 1500/60 = 25.
		if (taskIdTimeout < TASKID_TIMEOUT ) taskIdTimeout=TASKID_TIMEOUT;
		if (scaleTimeout < SCALE_TIMEOUT ) scaleTimeout=SCALE_TIMEOUT;

		// Each "done" or "failed" topic notification counts toward this; the wait only ends early
		// when the count equals it.
		this.requestedQuantity= message.getScalePodHQuantity();

		// The topic subscription is set up before sending so no notification for the new task can
		// be missed.
		TopicListener listener = new TopicListener();
		this.topicReceiver = new CloudMOM(url, this.factory, CloudMOM.DestinationType.topic, "SvcCtrl.tasks.operations", user, password);
		topicReceiver.createTopicDurableSubscriber("topicListener",listener);

		this.taskIdReceiver = new CloudMOM(url, this.factory, this.destination, true, this.destinationName, user, password);

		CloudMOMWrapper.RequestResponseListener requestListener = this.new  RequestResponseListener();
		taskIdReceiver.createQueueReceiver(requestListener);

		// A fresh correlation id per call lets the reply listener ignore replies to other requests
		// on the same queue.
		correlationId = UUID.randomUUID().toString();
		message.getMapMessage().setJMSCorrelationID(correlationId);
		message.getMapMessage().setJMSReplyTo(taskIdReceiver.getDestination());

		try {
			requestProducer.createProducer();
			// Pause before sending so the receivers above are in place when the reply and first
			// notifications come back.
			Thread.sleep(2000);
			requestProducer.sendMapMessage(message);
		} catch (Exception e) {
			// nothing will answer: the receivers are closed before the error goes to the caller
			taskIdReceiver.closeAll();
			topicReceiver.closeAll();
			throw e;
		}

		requestProducer.closeAll();

		// The reply listener releases its permit for the reply with this call's correlation id, so
		// this also returns after that reply failed to parse or had no task id.
		if (!requestListener.finished.tryAcquire(taskIdTimeout, TimeUnit.SECONDS)) {
			System.out.println("--> Listener did not receive taskID within timeout. So, closing taskIdReceiver and topicReceiver mom and terminating");
			taskIdReceiver.closeAll();
			topicReceiver.closeAll();
			throw new InterruptedException("The listener did not receive taskID within "+ taskIdTimeout +" seconds");
		}

		//close the taskIdReceiver Queue when taskID is received
		if(taskID!=null && !taskID.isEmpty()) {
			System.out.println("--> Closing the queue taskIdReceiver");
			taskIdReceiver.closeAll();
		}
		// Without a task id the request was rejected, or its reply could not be read: the
		// receivers are closed here rather than from their own listener, and a rejection goes
		// to the caller with its status and reason.
		else {
			System.out.println("--> Closing taskIdReceiver and topicReceiver as obtained task id is null");
			taskIdReceiver.closeAll();
			topicReceiver.closeAll();
			if (requestListener.rejection != null)
				throw requestListener.rejection;
		}

		//close the topicReceiver Queue when all the scaleH task notifications are completed or scale timeouts
		if(taskID!=null && !taskID.isEmpty()) {

			// The topic is waited on only when a task id was obtained; otherwise notifMsg from the
			// reply is returned at once.
			if (!listener.finished.tryAcquire(scaleTimeout, TimeUnit.SECONDS))
			{
				System.out.println("--> Closing topicReceiver as all scaleH tasks are not completed within timeout");
				topicReceiver.closeAll();
				throw new InterruptedException("Scale operation is not completed within "+ scaleTimeout/60 +" minutes");
			}
			System.out.println("--> Closing the queue topicReceiver");
			topicReceiver.closeAll();
		}

		return notifMsg;
	}

	public MOMWrapperCallbackListener getListener() {
		return listener;
	}

	public void setListener(MOMWrapperCallbackListener listener) {
		this.listener=listener;
	}

	public CloudMOM getMom() {
		return requestProducer;
	}


	/**
	 * Handles the direct reply carrying the task id; the semaphore starts with no permit so the
	 * caller blocks until a matching reply arrives.
	 */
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
					// Replies with another correlation id are skipped and do not release the
					// caller.
					if (correlationId.equals(message.getJMSCorrelationID())) {
						reply = true;
						message.acknowledge();
						if (message.getJMSType().equals(TaskNotificationMessage.class.getCanonicalName())){
							notifMsg =  TaskNotificationMessage.deserializeTaskNotificationMessage((MapMessage) message);
							taskID= notifMsg.getTaskID();

							// An empty task id means the request was rejected; the status and reason
							// are reported through the exception, which the caller throws.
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
	 * Counts final task notifications for the obtained task id and releases the caller when the
	 * count reaches the requested quantity.
	 */
	public  class TopicListener implements MessageListener  {

		private Semaphore finished;
		int scaledQuantity;

		public TopicListener() throws InterruptedException {

			this.finished = new Semaphore(1);
			finished.acquire();
			this.scaledQuantity=0;
		}

		@Override
		public void onMessage(Message message) {

			try {

				if ( message instanceof MapMessage) {
					if (message.getJMSType().equals(TaskNotificationMessage.class.getCanonicalName())){
						TaskNotificationMessage notification = TaskNotificationMessage.deserializeTaskNotificationMessage((MapMessage) message);
					  // Notifications arrive for all tasks on the shared topic; only those with
					  // our task id are counted, and kept as the result.
					  if(taskID!=null && !taskID.isEmpty() && taskID.equals(notification.getTaskID())) {
						notifMsg = notification;
						if (notifMsg.getTaskStatus().equals("done") || notifMsg.getTaskStatus().equals("failed")) {
							this.scaledQuantity++;
							listener.execute(notifMsg);

							//close the topic queue when all the pods got scaled (either done or failed)
							if (this.scaledQuantity == requestedQuantity)
								finished.release();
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

/*
 * Stand-in for the service controller ("SvcCtrl"), a server that commands other machines and is
 * not part of this project. It starts an embedded message broker on loopback and answers, with the
 * project's own message classes, each request of queue SvcCtrl.requests to its JMSReplyTo with the
 * request's correlation id: a pod action gets a GenericResponseMessage (an error message when it
 * names no pod); a ScalePodH gets a TaskNotificationMessage with a new task id, then the task's
 * notifications on topic SvcCtrl.tasks.operations ("running", then a "done" for each requested
 * instance with the new machine's vmIpAddress and a vmInstanceID of its own). It commands no
 * machine.
 */
package svcctrl;

import com.lanvebex.infra.cloud.cloudmom.CloudMOM;
import com.lanvebex.infra.cloud.cloudmom.GenericResponseMessage;
import com.lanvebex.infra.cloud.cloudmom.MOMException;
import com.lanvebex.infra.cloud.cloudmom.MomMapMessage;
import com.lanvebex.infra.cloud.cloudmom.PodActionMessage;
import com.lanvebex.infra.cloud.cloudmom.ScalePodHActionMessage;
import com.lanvebex.infra.cloud.cloudmom.TaskNotificationMessage;
import com.lanvebex.infra.cloud.cloudmom.TaskNotificationMessage.TaskOperation;

import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.MessageListener;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.broker.BrokerService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceController implements MessageListener {

	private static final Logger logger = LoggerFactory.getLogger(ServiceController.class);

	public static final String REQUESTS = "SvcCtrl.requests";
	public static final String TASKS = "SvcCtrl.tasks.operations";
	static final String FACTORY = "org.apache.activemq.jndi.ActiveMQInitialContextFactory";

	final BrokerService broker = new BrokerService();
	final CloudMOM requests;
	final CloudMOM tasks;
	/** The task notifications are sent from this thread, which alone uses the tasks session. */
	final ScheduledExecutorService notifier = Executors.newSingleThreadScheduledExecutor();

	public ServiceController(int port) throws Exception {
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://127.0.0.1:" + port);
		broker.start();
		broker.waitUntilStarted();
		String url = "tcp://127.0.0.1:" + port;
		requests = new CloudMOM(url, FACTORY, CloudMOM.DestinationType.queue, REQUESTS, "svcctrl", "svcctrl");
		tasks = new CloudMOM(url, FACTORY, CloudMOM.DestinationType.topic, TASKS, "svcctrl", "svcctrl");
		tasks.createProducer();
		requests.createQueueReceiver(this);
		logger.info("service controller listening on {} of {}", REQUESTS, url);
	}

	@Override
	public void onMessage(Message request) {
		try {
			Class<?> type = MomMapMessage.getMomMapMessageClass((MapMessage) request);
			logger.info("request {} {}", type.getSimpleName(), request.getJMSCorrelationID());
			if (type == ScalePodHActionMessage.class) {
				scale(ScalePodHActionMessage.deserializeScalePodHActionMessage((MapMessage) request), request);
			} else if (PodActionMessage.class.isAssignableFrom(type)) {
				String pod = ((PodActionMessage) type.getMethod("deserialize", MapMessage.class).invoke(null, request)).getPodIpAddress();
				requests.sendReplyMapMessage(pod == null
						? GenericResponseMessage.serialize(requests.getSession(), null, "no pod ip address in " + type.getSimpleName())
						: GenericResponseMessage.serialize(requests.getSession(), type.getSimpleName() + " of pod " + pod + " done", null), request);
			} else {
				requests.sendReplyMapMessage(GenericResponseMessage.serialize(requests.getSession(), null, "unsupported request " + type.getName()), request);
			}
		} catch (Exception e) {
			logger.error("cannot answer request", e);
		}
	}

	void scale(ScalePodHActionMessage action, Message request) throws MOMException {
		long start = System.currentTimeMillis();
		// a request for no instance is rejected: no task, the reason in the reply
		if (action.getScalePodHQuantity() < 1) {
			requests.sendReplyMapMessage(TaskNotificationMessage.serializeTaskNotificationMessage(requests.getSession(), TaskOperation.start,
					"", "scalePodH", "rejected", start, start, "no instance requested"), request);
			return;
		}
		String taskId = UUID.randomUUID().toString();
		requests.sendReplyMapMessage(TaskNotificationMessage.serializeTaskNotificationMessage(requests.getSession(), TaskOperation.start,
				taskId, "scalePodH", "pending", start, 0, null), request);
		String vmIpAddress = action.getScalePodHIpAddress();
		notifier.schedule(() -> notify(TaskOperation.start, taskId, "running", start, null, null), 500, TimeUnit.MILLISECONDS);
		for (int i = 0; i < action.getScalePodHQuantity(); i++) {
			String vmInstanceID = "vm-" + taskId.substring(0, 8) + "-" + i;
			notifier.schedule(() -> notify(TaskOperation.end, taskId, "done", start, vmIpAddress, vmInstanceID), 1000, TimeUnit.MILLISECONDS);
		}
	}

	void notify(TaskOperation operation, String taskId, String status, long start, String vmIpAddress, String vmInstanceID) {
		try {
			tasks.sendMapMessage(TaskNotificationMessage.serializeTaskNotificationMessage(tasks.getSession(), operation, taskId, "scalePodH",
					status, start, System.currentTimeMillis(), null, null, vmIpAddress, vmInstanceID));
			logger.info("task {} {}", taskId, status);
		} catch (MOMException e) {
			logger.error("cannot notify task {}", taskId, e);
		}
	}

	public void stop() throws Exception {
		notifier.shutdownNow();
		requests.closeAll();
		tasks.closeAll();
		broker.stop();
	}

	/** ServiceController [port], 61616 by default; runs until the JVM is stopped. */
	public static void main(String[] args) throws Exception {
		new ServiceController(args.length > 0 ? Integer.parseInt(args[0]) : 61616);
		Thread.currentThread().join();
	}
}

/*
 * Sends one request map message to the request queue and waits asynchronously for a single
 * matching reply. The constructor opens a request-side and a reply-side CloudMOM on the same
 * destination name. sendMessage registers the reply listener, stamps the request with the
 * instance's correlation ID and reply destination, then sends it. The listener prints the result
 * or error of a matching GenericResponseMessage, then closes both CloudMOM instances, the only
 * place in this code where they are closed.
 */
package com.lanvebex.infra.cloud.cloudmom;

import jakarta.jms.JMSException;
import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.MessageListener;

import java.util.UUID;

public class SCOperationSample {

  String url;

  String factory = "org.apache.activemq.jndi.ActiveMQInitialContextFactory";

  CloudMOM.DestinationType destination = CloudMOM.DestinationType.queue;

  String destinationName = "SvcCtrl.requests";

  String user;

  String password;

  CloudMOM reqMom;

  CloudMOM respMom;

  /**
   * Generated once per instance, so every request sent through the same instance carries this ID,
   * and the listener accepts a reply to any of them.
   */
  String correlationId;

  public SCOperationSample(String url, String user, String password) throws MOMException{
    this.url = url;
    this.user = user;
    this.password = password;
    this.reqMom = new CloudMOM(this.url, factory, destination, destinationName, this.user,
        this.password);
    this.respMom = new CloudMOM(this.url, factory, destination, true, destinationName, this.user,
        this.password);
    this.correlationId = UUID.randomUUID().toString();
  }

  public CloudMOM getReqMom() {
    return reqMom;
  }

  public void sendMessage(MomMapMessage message) throws MOMException, JMSException, InterruptedException{
    RequestResponseListener listener = new RequestResponseListener();
    // The reply receiver is set up before the request is sent, so the listener exists by the time
    // the reply comes back.
    this.respMom.createQueueReceiver(listener);
    message.getMapMessage().setJMSCorrelationID(correlationId);
    // Replies are expected on respMom's destination, which is where the listener created above is
    // attached.
    message.getMapMessage().setJMSReplyTo(this.respMom.getDestination());
    this.reqMom.createProducer();
    this.reqMom.sendMapMessage(message);
  }

  public class RequestResponseListener implements MessageListener {
    @Override
    public void onMessage(Message message) {
      boolean reply = false;
      try {
        // Messages that are not map messages, or that carry another correlation ID, are neither
        // acknowledged nor read, and the connections stay open for the reply.
        if (message instanceof MapMessage && correlationId.equals(message.getJMSCorrelationID())) {
          reply = true;
          message.acknowledge();
          if (message.getJMSType().equals(GenericResponseMessage.class.getCanonicalName())) {
            GenericResponseMessage response = GenericResponseMessage.deserialize((MapMessage) message);
            String result = response.getResult();
            String errorMessage = response.getErrorMessage();
            if(result == null || result.equals("")){
              System.out.println("Error : " + errorMessage);
            }else{
              System.out.println("Result : " + result);
            }
          }
        }
      } catch (JMSException e) {
        e.printStackTrace();
      } catch (MOMException e) {
        e.printStackTrace();
      }finally {
        // Closing follows a matching reply even when reading it threw, because reply is set to
        // true before acknowledge and deserialization run.
        try {
          if (reply) {
            reqMom.closeAll();
            respMom.closeAll();
          }
        } catch (MOMException e) {
          e.printStackTrace();
        }
      }

    }
  }


  public static void main(String args[]) throws MOMException, JMSException, InterruptedException {
    SCOperationSample sample =
        new SCOperationSample(args[0], args[1], args[2]); // broker url, user, password
    PodActionMessage message = new RedeployPodActionMessage(sample.getReqMom().getSession(), "203.0.113.10" );
    sample.sendMessage(message);
  }

}

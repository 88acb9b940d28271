/*
 * onSend passes each outgoing message through unchanged. onSent then builds a JSON body with
 * makeContent, for media after reading the local file into Base64 with encodeBase64File. It hands
 * that body to sendMessage together with the target ID and object name. The broadcast uses the
 * fixed sender name and the device clock as its time. Encoding or posting errors are caught inside
 * each branch, so the broadcast still goes out.
 */
package co.torritro.rongyun.views;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * After each successful send, posts text, image and voice content to the server through
 * KMHttpLib.sendMessageToPC and broadcasts a last-message update.
 */
public class MySendMessageListener implements RongIM.OnSendMessageListener{
	private Application application;
	/**
	 * This value never changes, so every broadcast from this listener labels the sender as 我
	 * ("me").
	 */
	private String sendUserName = "我";
	private String content = "";
	/**
	 * Overwritten on every onSent call and passed straight to sendMessage.
	 */
	private String objectName = "";
	public MySendMessageListener(Application application) {
		this.application = application;
	}

	@Override
	public Message onSend(final Message message) {
		return message;
	}

	@Override
	public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
		    // A message that failed to send is neither posted to the server nor announced.
		    if (sentMessageErrorCode != null) {
		        return false;
		    }
		
		    long  receiveTime;
	            // The target ID is posted to the server and broadcast as groupID, whatever the
	            // conversation type.
	            String groupID = message.getTargetId();
	            objectName = message.getObjectName();
	            Log.e("tst", groupID + "能得到groupID---"+message.getObjectName());
	            // The time comes from the device clock, unlike the receive listener, which uses
	            // the message's received time.
	            receiveTime = System.currentTimeMillis();
	            Log.e("tst", receiveTime + "能得到时间");
	            String lastest_content = "";
	            String senderUserId = message.getSenderUserId();
	            MessageContent messageContent = message.getContent();
	            // Text is posted as type 1; for example "hi" becomes {"content":"hi"}.
	            if (messageContent instanceof TextMessage) {//文本消息
	                TextMessage textMessage = (TextMessage) messageContent;
	                lastest_content = textMessage.getContent();
	                try {
						
						String content=makeContent(lastest_content,"1",0);
						sendMessage(groupID,content,objectName);
						
						Log.e("tst", "onSent-TextMessage:"+textMessage.getContent());
					} catch (Exception e) {
					}
	            } else if (messageContent instanceof ImageMessage) {//图片消息
	                ImageMessage imageMessage = (ImageMessage) messageContent;
	                lastest_content = "[图片]";
	                Log.e("tst", "onSent-ImageMessage:"+imageMessage.getRemoteUri()+"-----"+imageMessage.getLocalUri()+"???");
	                try {
						
					    String encoded = encodeBase64File(imageMessage.getLocalUri().toString().split(":")[1]);
					    String content=makeContent(encoded,"1",0);
						sendMessage(groupID,content,objectName);
					    
					    Log.e("tst", "onSent-voic"+encoded);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("tst", "onSent-voic 转码错误");
					}
	                
	            } else if (messageContent instanceof VoiceMessage) {//语音消息
	                VoiceMessage voiceMessage = (VoiceMessage) messageContent;
	                lastest_content = "[语音]";
	                byte[] encode = voiceMessage.encode();
	                String voiceJson = new String(encode);
	                Log.e("tst", "获取语音里面的content"+voiceJson);
	                Log.e("tst", "onSent-voiceMessage:"+voiceMessage.getUri().toString()+"??????"+voiceMessage.getBase64());
	                try {
	                	
	                	// Voice is posted as type 2, which adds the clip duration, e.g.
	                	// {"content":"<base64>","duration":3}.
	                	String encoded=encodeBase64File(voiceMessage.getUri().toString().split(":")[1]);
	                	String content=makeContent(encoded,"2",voiceMessage.getDuration());
						sendMessage(groupID,content,objectName);
					    
					    Log.e("tst", "onSent-voic"+encoded);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("tst", "onSent-voic 转码错误");
					}

	            } else if (messageContent instanceof RichContentMessage) {//图文消息
	                // Rich content is only previewed as [图文]; nothing is posted to the server.
	                RichContentMessage richContentMessage = (RichContentMessage) messageContent;
	                lastest_content = "[图文]";
	                
	                Log.e("tst", "onSent-RichContentMessage:"+richContentMessage.getContent());
	            }
	            else {//其他消息，自己来判断处理

	            	 // Other types leave lastest_content empty but are still broadcast.
	            	 Log.e("tst", "onSent-其他消息，自己来判断处理");
	            }

	           
	            Intent intent = new Intent();
	            intent.setAction("com.torritro.set_Last_Message");
	            intent.putExtra("groupID", groupID);
	            intent.putExtra("receiveTime", receiveTime);
	            intent.putExtra("lastest_content", lastest_content);
	            intent.putExtra("sendUserId", senderUserId);
	            intent.putExtra("sendUserName", sendUserName);
	            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);

		return false;
	}

	// 读取文件并编码为Base64字符串
	public static String encodeBase64File(String path) throws Exception {  
	    // Reads the whole file into one buffer sized by file.length(). Base64.DEFAULT inserts line
	    // breaks into the output, so the string sent to the server is wrapped.
	    File  file = new File(path);  
	    FileInputStream inputFile = new FileInputStream(file);  
	    byte[] buffer = new byte[(int)file.length()];  
	    inputFile.read(buffer);  
	    inputFile.close();  
	    byte[] encode = Base64.encode(buffer, Base64.DEFAULT);
	    return new String(encode);
	} 
	/**
	 * The response is only logged and a failure does nothing, so onSent's result never reflects
	 * the server post.
	 */
	public void sendMessage(String groupID,String content,String objectName){
		KMHttpLib.sendMessageToPC(application, groupID, objectName, content, new KMHttpLibResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject response) {
				Log.e("tst", response.toString());
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailure(JSONObject errorResponse) {
				
			}
		});
	}
	/**
	 * Type "1" gives {"content": contents}, type "2" adds duration, and any other type gives {}. A
	 * JSONException makes it return null.
	 */
	public String makeContent(String contents,String type,int duration){
		JSONObject obj = new JSONObject();
		try {
			if (type.equals("1")) {
				obj.put("content", contents);
			}else if (type.equals("2")) {
				obj.put("content", contents);
				obj.put("duration", duration);
			}
			
			Log.e("tst", obj.toString());
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
		
		
	}
}

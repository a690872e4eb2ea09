/*
 * Performs a key exchange. The client's "key" field is RSA-decrypted with the server private key
 * into 81 bytes, which are split into a 16-byte client key and a 65-byte client public key. The
 * client key is mixed with a freshly generated server key into the session AES key stored in
 * ClientInfo. The server key is then sent back encrypted with the client's public key. Each
 * failure step sends back a failed, shown message and stops.
 */
package com.calvolia.mip.socket.interpreter;

import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.crypto.RSACrypto;
import com.calvolia.mip.socket.interpreter.mscobject.MSCBinaryObject;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsgFactory;
import com.calvolia.mip.ui.MipUi;

import java.security.InvalidKeyException;

import net.sf.cindy.Session;

public class PGPCommandNode extends CommandNode {

	public PGPCommandNode(DataPackage dp ,INetworkHandle handle,Session session){
		super(dp,handle,session);
	}
	@Override
	public void execute() {
		// ClientInfo must already be on the session, because it both addresses the reply and holds
		// the AES key stored below.
		ClientInfo ci = (ClientInfo)session.getAttribute("clientInfo");
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(),ci);
		dpo.setCommandType(dp.getCommandType());
	

		// 从客户单发送的请求中获取接到的密文key
		byte[] clientCipherText = this.dp.getContentBytes("key");
		// 生成RSA解密后的明文
		byte[] clientPlainText = RSACrypto.decryptRSAwithServerPrivateKey(clientCipherText);
		// 如果解密失败,返回null
		if (clientPlainText == null) {
			// 封装错误消息
			dpo.header.put("Content-Type","application/vnd.dh-msc");
			// Decryption failure and wrong length produce the same message shape and differ only
			// in the UI text key.
			MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
	    	returnMsg.set_next_action("");
	    	returnMsg.set_isactionsucces(false);
	    	returnMsg.set_show_msg(true);
	    	returnMsg.set_msg(MipUi.get("miplib_PGPCommandNode_1"));
	        dpo.setMscObject(returnMsg);
	        handle.SocketSend(session, dpo);	
	    	return;
		}
		// 如果解密后长度不等于81字节则解密失败
		if (clientPlainText.length != 81) {
			// 封装错误消息
			dpo.header.put("Content-Type","application/vnd.dh-msc");
			MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
	    	returnMsg.set_next_action("");
	    	returnMsg.set_isactionsucces(false);
	    	returnMsg.set_show_msg(true);
	    	returnMsg.set_msg(MipUi.get("miplib_PGPCommandNode_2"));
	        dpo.setMscObject(returnMsg);    	
	        handle.SocketSend(session, dpo);	
	    	return;
		}
		// 获取客户端密钥(前16字节)
		byte[] keyClient = new byte[16];
		// Bytes 0 to 15 are the client key, and the next 65 bytes, from offset 16 through 80, are
		// its RSA public key, so all 81 bytes are used.
		System.arraycopy(clientPlainText, 0, keyClient, 0, 16);
		// 获取客户端RSA公钥(后65字节)
		byte[] keyClientRSAPublic = new byte[65];
		System.arraycopy(clientPlainText, 16, keyClientRSAPublic, 0, 65);
		// 生成服务端密钥
		byte[] keyServer = RSACrypto.keyGenerator();
		// 生成会话密钥
		byte[] aesKEY = RSACrypto.keyMix(keyClient, keyServer);
		// 将会话密钥存储到客户端信息中
		ci.getAttributes().put("aeskey",aesKEY);
		// 封装向客户端返回的信息
		MSCBinaryObject mscBo = new MSCBinaryObject();
		// The key is stored before the reply is sent, so a failed encryption below still leaves
		// the new AES key in ClientInfo.
		try {
			// 设置头信息
			dpo.header.put("Content-Type","application/octet-stream");
			// 使用客户端公钥加密.生成加密后的密文
			mscBo.setBinary(RSACrypto.encryptRSAwithClientPublicKey(keyServer,
					keyClientRSAPublic));
			dpo.setMscObject(mscBo)	;
			handle.SocketSend(session, dpo);	
		} catch (InvalidKeyException e1) {
			dpo.header.put("Content-Type","application/dhmsc");
			// 返回异常处理信息
			MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
	    	returnMsg.set_next_action("");
	    	returnMsg.set_isactionsucces(false);
	    	returnMsg.set_show_msg(true);
	    	returnMsg.set_msg(MipUi.get("miplib_PGPCommandNode_3"));
	        dpo.setMscObject(returnMsg);
	        handle.SocketSend(session, dpo);	
			return;
		}

	}
	
	

}

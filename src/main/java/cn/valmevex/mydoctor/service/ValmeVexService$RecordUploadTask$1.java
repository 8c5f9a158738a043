/*
 * Handles the reply to an upload-token request for one image of a medical record. It reads the
 * token, then starts the image upload with a callback that records the resulting URL on the item.
 * Any parse or HTTP failure reports status -1 to the service.
 */
package cn.valmevex.mydoctor.service;

import android.os.AsyncTask;

import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGMedicalRecordItem;

import com.chinaway.framework.swordfish.network.http.HttpError;

import org.json.JSONException;
import org.json.JSONObject;

class ValmeVexService$RecordUploadTask$1
  extends HttpResponseHandler
{
  final ValmeVexService.RecordUploadTask uploadTask;
  final YGMedicalRecordItem item;
  final String filePath;

  ValmeVexService$RecordUploadTask$1(ValmeVexService.RecordUploadTask uploadTask, YGMedicalRecordItem item, String filePath)
  {
    this.uploadTask = uploadTask;
    this.item = item;
    this.filePath = filePath;
  }
  
  // The response carries an upload token; the image at filePath is then uploaded with it
  @Override
  public void handleData(Object response)
  {
    try
    {
      String data = new JSONObject((String) response).getString("data");
      // The data field is itself JSON text, so it is parsed again to reach token; a missing key or
      // bad text lands in the catch below.
      String token = new JSONObject(data).getString("token");
      // Uploads run on the shared thread pool, so several images can upload at once.
      this.uploadTask.new ImageUploadTask(new ValmeVexService$RecordUploadTask$1$1(this), this.filePath, token)
          .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      ValmeVexService.sendStatus(this.uploadTask.service, -1);
    }
  }
  
  @Override
  public void onErrorResponse(HttpError error)
  {
    super.onErrorResponse(error);
    ValmeVexService.sendStatus(this.uploadTask.service, -1);
  }
}

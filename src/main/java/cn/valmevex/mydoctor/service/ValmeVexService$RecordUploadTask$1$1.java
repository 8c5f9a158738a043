/*
 * Callback for one finished image upload, chained from the record upload task's token handler.
 */
package cn.valmevex.mydoctor.service;

class ValmeVexService$RecordUploadTask$1$1
  implements ValmeVexService.UploadCallback
{
  final ValmeVexService$RecordUploadTask$1 handler;

  ValmeVexService$RecordUploadTask$1$1(ValmeVexService$RecordUploadTask$1 handler)
  {
    this.handler = handler;
  }
  
  @Override
  public void onUploaded(String imageUrl)
  {
    ValmeVexService.RecordUploadTask.onImageUploaded(this.handler.uploadTask);
    this.handler.item.images.add(imageUrl);
    // Called after the URL is stored, so the finish check counts this image.
    this.handler.uploadTask.checkUploadFinished();
  }
}

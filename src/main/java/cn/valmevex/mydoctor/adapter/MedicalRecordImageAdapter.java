/*
 * Backs a grid of up to nine medical-record images, each described by a ConfigItem whose level
 * selects how its cell looks and whether work starts. getView binds each item by level, and a
 * level-99 item launches ImageUploadTask. That task copies the picked file into a per-patient,
 * per-record directory under MedicalRecordActivity.filesDirPath and publishes percent progress. On
 * success it rewrites the item's label to a path relative to that root. The adapter and its tasks
 * share the items list, each ConfigItem's level and count, and a counter that keeps copied file
 * names distinct, with views refreshed through notifyDataSetChanged.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.medicalrecord.MedicalRecordActivity;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.tools.ConfigItem;
import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 功能：病例图片列表适配器
 */
public class MedicalRecordImageAdapter extends BaseAdapter {

    /**
     * Relative directory that copied images go under, joined with patient id, record id and record
     * name in onPreExecute and appended to MedicalRecordActivity.filesDirPath to form the real
     * location.
     */
    public static final String baseDir = "ExampleCo" + File.separator + "MedicalRecord";

    private Context context;
    LayoutInflater inflater = null;

    /**
     * Size of the first thumbnail measured in getView, passed to the network loader; it stays 0
     * until a pre-draw pass has run, and loadNetworkImage then substitutes a dimension resource.
     */
    private int imageWidth;
    private int imageHeight;

    //ConfigItem的level值由这里管理
    private List<ConfigItem> items = new ArrayList<>();
    //每个ImageUploadTask的编号递增，避免拷贝时文件重名
    int uploadCounter = 0;
    /**
     * Set by the first pre-draw callback so that later rows do not overwrite imageWidth and
     * imageHeight.
     */
    private boolean sizeMeasured = false;

    private String patientId;
    private String recordId;
    /**
     * Its millisecond value goes into every copied file name; the constructor uses the current
     * time when none is given.
     */
    private Date createTime;
    private String recordName = "";
    //1表示不显示新增图片的加号
    private int mode = 0;

    public MedicalRecordImageAdapter(Context context,String patientId,String recordId,String recordName,Date createTime) {
        this.context = context;
        this.patientId = patientId;
        this.recordId = recordId;
        this.recordName = recordName;
        if(createTime!=null) this.createTime = createTime;
        else this.createTime = new Date();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, so removeItem and the upload tasks change that same list and
     * its ConfigItems.
     */
    public void setItems(List<ConfigItem> items){
        this.items=items;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Adds one trailing slot for the add-picture icon unless the list already holds 9 images or
     * mode is 1: 3 items in mode 0 give 4 rows, 3 in mode 1 give 3, and 9 in either mode give 9.
     */
    @Override
    public int getCount() {
        //最多添加9张图片
        if(items.size()<9){
            //mode为1时不显示加号图片
            if(mode==1) return items.size();
            else return items.size()+1;
        }else{
            //不添加空余图片
            return items.size();
        }
    }

    /**
     * Returns null for any position past the last image, which is the add slot when getCount added
     * one.
     */
    public ConfigItem getImageAt(int position){
        if(position<=items.size()-1){
            return items.get(position);
        }else{
            return null;
        }
    }

    @Override
    public Object getItem(int position) {
        return getImageAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Cells are recycled through the ImageViewHolder stored as the view tag, so each branch below
     * sets the visibilities it needs, since a recycled view keeps those of the last item it
     * showed.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_medical_record_image, parent, false);
            holder = new ImageViewHolder();
            holder.thumbnail = convertView.findViewById(R.id.iv_item_medical_record);
            holder.progressText = convertView.findViewById(R.id.tv_progress);
            holder.deleteIcon = convertView.findViewById(R.id.iv_item_medical_record_delete);
            holder.retryButton = convertView.findViewById(R.id.btn_re_upload);
            holder.progressLayout = convertView.findViewById(R.id.fl_progress);
            holder.progressBar = convertView.findViewById(R.id.pb_uploading);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        // This index exists only when getCount added the extra slot; it shows the drawable and
        // returns before any ConfigItem is read.
        if(position==items.size()){
            //最后一个是可供添加图片的图标
            loadResourceImage(R.drawable.medical_record_add_pic,holder.thumbnail);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.GONE);
            return convertView;
        }

        final ConfigItem ci = getImageAt(position);
        final ImageView thumbnail = holder.thumbnail;
        //绘制前记录缩略图的实际尺寸，只记录一次
        holder.thumbnail.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself on its first call, so each bind adds at most one
                // pass; returning true lets the frame draw.
                thumbnail.getViewTreeObserver().removeOnPreDrawListener(this);
                if(!sizeMeasured){
                    sizeMeasured = true;
                    imageWidth = thumbnail.getMeasuredWidth();
                    imageHeight = thumbnail.getMeasuredHeight();
                }
                return true;
            }
        });

        // Levels outside 99 to 105 change no visibilities here and only get the delete listener
        // below.
        switch (ci.level){
            case 100://正在上传中
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.deleteIcon.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.GONE);
                displayImage(ci.label,holder.thumbnail,position);
                holder.progressText.setText(ci.count + "%");
                break;
            case 101://上传成功
                holder.progressLayout.setVisibility(View.GONE);
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.retryButton.setVisibility(View.GONE);
                displayImage(ci.label,holder.thumbnail,position);
                break;
            case 102://上传失败
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.retryButton.setVisibility(View.VISIBLE);
                displayImage(ci.label,thumbnail,position);
                holder.retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry stops when PermissionUtils reports no connection; otherwise a new
                        // task copies again from ci.label, which still holds the source path
                        // because the label is only replaced after a successful copy.
                        if(!PermissionUtils.checkOnlineOrWarn()) return;
                        //重试提交
                        ImageUploadTask storeImageTask = new ImageUploadTask(MedicalRecordImageAdapter.this,ci,uploadCounter++);
                        storeImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                break;
            case 103://错误
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.retryButton.setVisibility(View.GONE);
                displayImage(ci.label,holder.thumbnail,position);
                holder.progressText.setText("ERROR");
                break;
            case 104://显示图片，可删除
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.GONE);
                displayImage(ci.label,holder.thumbnail,position);
                break;
            case 105://仅显示图片
                holder.deleteIcon.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.GONE);
                displayImage(ci.label,holder.thumbnail,position);
                break;
            case 99://新加入的图片，开始拷贝
                holder.deleteIcon.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.GONE);
                displayImage(ci.label,holder.thumbnail,position);
                // executeOnExecutor runs onPreExecute on this thread before returning, which moves
                // the item to level 100, so the rebind triggered by notifyDataSetChanged does not
                // start a second copy of the same image.
                ImageUploadTask storeImageTask = new ImageUploadTask(this,ci,uploadCounter++);
                storeImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
        // The listener captures this bind's position; removeItem ignores it if it is out of range
        // by the time the icon is clicked.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeItem(position);
            }
        });
        return convertView;
    }

    /**
     * Uses the medical_record_detail dimension for either side that is still unmeasured.
     */
    private void loadNetworkImage(String imageUrl, ImageView imageView){
        if(imageWidth<=0) imageWidth = (int) context.getResources().getDimension(R.dimen.medical_record_detail);
        if(imageHeight<=0) imageHeight = (int) context.getResources().getDimension(R.dimen.medical_record_detail);

        ImageLoader.INSTANCE.loadImage(imageUrl,imageView,3,imageWidth,imageHeight,1);

    }

    /**
     * Resolves the label in order: an existing file at that path, then the same string under
     * filesDirPath (the form ImageUploadTask stores after a copy), else a network address. An
     * empty label drops the item from the list instead.
     */
    private void displayImage(String url,ImageView imageView,int position){

        if(StringUtils2.isNullOrEmpty(url)){
            removeItem(position);
            return;
        }

        File file = new File(url);
        File file2 = new File(MedicalRecordActivity.filesDirPath+url);

        if(file.exists()){
            loadLocalImage(url,imageView);
        }else if(file2.exists()){
            loadLocalImage(MedicalRecordActivity.filesDirPath+url,imageView);
        }else{
            loadNetworkImage(url,imageView);
        }
    }

    private void loadResourceImage(int resId,ImageView imageView){
        ImageLoader.INSTANCE.loadResource(resId,imageView);
    }

    private void loadLocalImage(String url,ImageView imageView){
        ImageLoader.INSTANCE.loadLocalImage(url,imageView,0);
    }

    /**
     * Does nothing for an empty list or a position at or past its end, e.g. index 3 of a 3-item
     * list, which is where the add slot sits.
     */
    private void removeItem(int location){
        if(items==null || items.size() <=0 || items.size() <= location) return;
        items.remove(location);
        notifyDataSetChanged();
    }

    /**
     * Holds the adapter and item weakly until onPreExecute resolves them into strong fields for
     * the rest of the task; the String parameters and the Integer result are unused.
     */
    private static class ImageUploadTask extends AsyncTask<String,Integer,Integer> {
        private WeakReference<MedicalRecordImageAdapter> adapterRef;
        private WeakReference<ConfigItem> recordRef;
        private MedicalRecordImageAdapter adapter;
        private ConfigItem record;
        private String localPath = "";
        private String destPath = "";
        //任务编号，用于生成不重名的文件名
        private int uploadIndex;

        public ImageUploadTask(MedicalRecordImageAdapter a,ConfigItem r,int uploadIndex){
            adapterRef = new WeakReference<>(a);
            recordRef = new WeakReference<>(r);
            this.uploadIndex = uploadIndex;
        }

        @Override
        protected void onPreExecute(){
            if(recordRef!=null) record = recordRef.get();
            if(adapterRef!=null) adapter = adapterRef.get();

            // If either reference has already been cleared, no directory is prepared and the level
            // is left unchanged.
            if(adapter==null || record==null) return;
            record.level = 100;
            adapter.notifyDataSetChanged();
            //目录：/baseDir/patientId/recordId/recordName
            localPath = File.separator +baseDir+ File.separator +adapter.patientId+File.separator+adapter.recordId +File.separator+adapter.recordName;
            destPath = MedicalRecordActivity.filesDirPath +localPath;

            // A plain file already occupying the directory path is deleted and replaced by a
            // directory so the copy below has somewhere to write.
            File dir = new File(destPath);
            if(!dir.exists()) {
                dir.mkdirs();
            }else if(dir.isFile()){
                dir.delete();
                dir.mkdirs();
            }
        }

        @Override
        protected Integer doInBackground(String... param) {

            // Without a resolved item there is nothing to copy, and -1 is published as the failure
            // value.
            if(record==null) {
                publishProgress(new Integer[]{-1});
                return null;
            }

            FileInputStream input = null;
            FileOutputStream output = null;
            File outputFile = null;
            try{
                // record.label is still the original source path here; it is rewritten only after
                // both streams close without error.
                File inputFile = new File(record.label);
                String fileName = buildFileName(record.label);
                outputFile = new File(destPath,fileName);
                long size = inputFile.length();
                outputFile.createNewFile();
                input = new FileInputStream(inputFile);
                output = new FileOutputStream(outputFile);
                // Copies in 1 KB chunks and reports the running percentage after each: a 4096-byte
                // file gives 25, 50, 75, 100. The multiply is done in long before dividing, so
                // large files do not overflow int, and the division truncates before the value
                // becomes a double. An empty file never enters the loop, so size 0 is never used
                // as a divisor.
                byte[] buff = new byte[1024];
                int count =0;
                int readSize=0;
                while((readSize= input.read(buff))!=-1){
                    output.write(buff,0,readSize);
                    count+=readSize;
                    double perCount = count * 100L/size;
                    publishProgress(new Integer[]{(int)perCount});
                }
                output.close();
                input.close();
                // Stores the path relative to filesDirPath, which displayImage resolves through
                // its second branch; the final 100 moves the item to level 101.
                record.label = localPath+File.separator+fileName;
                publishProgress(new Integer[]{100});
            }catch (Exception e){
                e.printStackTrace();
                if(outputFile!=null) outputFile.delete();
                record.level = 102;
                publishProgress(new Integer[]{-1});
            }finally {
                try{
                    if(output!=null) output.close();
                    if(input!=null) input.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread: 100 marks success (101) and 1 to 99 mark uploading (100),
            // while 0 and -1 leave the level as it is; count receives the raw value that getView
            // shows as a percentage.
            int value = values[0];
            record.count = values[0];
            if(value==100){
                record.level = 101;
            }else if(value<100&&value>0){
                record.level = 100;
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Integer result) {

        }

        /**
         * Joins record name, record creation millis, current millis, task index and extension,
         * e.g. name "a", 1000, 2000, index 3 and ".jpg" give "a100020003.jpg"; the task index
         * keeps two copies started in the same millisecond apart.
         */
        private String buildFileName(String s){
            String ext = extractExtension(s,'.');
            return adapter.recordName + adapter.createTime.getTime()+ new Date().getTime()+uploadIndex+ext;
        }

        /**
         * Returns the text from the last separator onward, dot included, e.g. ".jpg" for
         * "/x/photo.jpg"; a single space is returned when the separator is absent, is the first
         * character, or is the last.
         */
        private String extractExtension(String source , char separator) {
            int index = source.lastIndexOf(separator);
            int length = source.length();
            if(index > 0){
                return (index + 1) == length ? " " : source.substring(index, source.length());
            } else {
                return " ";
            }
        }
    }

    /**
     * Caches one cell's child views in the convertView tag so that getView skips findViewById on
     * recycled views.
     */
    private class ImageViewHolder {

        public ImageView thumbnail;
        public FrameLayout progressLayout;
        public TextView progressText;
        public ImageView deleteIcon;
        public Button retryButton;
        public ProgressBar progressBar;

    }
}

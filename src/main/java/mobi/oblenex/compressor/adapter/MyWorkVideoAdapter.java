/*
 * Lists VideoData entries in an AdapterView. Each row shows a Glide thumbnail, the stored name, a
 * minutes:seconds duration and a size in KB or MB. Rows are recycled through convertView, with a
 * ViewHolder kept in the view's tag, so each inflated row looks up its child views once. Tapping a
 * row opens a preview screen for its path. The row's menu area opens a dialog whose delete, rename
 * and share actions match the audio list, except that rename works in the compress-video folder
 * and always produces an ".mp4" name. Delete and a successful rename end by asking MyWorkActivity
 * to refresh the video list.
 */
package mobi.oblenex.compressor.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ParseException;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import mobi.oblenex.compressor.MyWorkActivity;
import mobi.oblenex.compressor.R;
import mobi.oblenex.compressor.VideoPreviewActivity;
import mobi.oblenex.compressor.eu_consent_Class;
import mobi.oblenex.compressor.classes.VideoData;

public class MyWorkVideoAdapter extends BaseAdapter {

    /**
     * Stored by reference; each VideoData supplies the videoPath, videoName and duration used for
     * its row.
     */
    ArrayList<VideoData> videolist;
    private final Context mContext;
    /**
     * Fetched once from the system service and reused for every inflation.
     */
    private LayoutInflater inflater;
    RequestOptions requestOptions;
    /**
     * Overwritten on every getView call; it only carries the current row's byte count into the
     * size text.
     */
    private long mOriginSizeFile;

    public MyWorkVideoAdapter(Context context, ArrayList<VideoData> videolist) {
        super();
        mContext = context;
        this.videolist = videolist;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Shared by every thumbnail load. The ic_loader drawable shows until the frame decodes,
        // and the image is scaled fitCenter.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.ic_loader);     // <- Display this before loading
        requestOptions.fitCenter();
    }

    @Override
    public int getCount() {
        return videolist.size();
    }

    @Override
    public Object getItem(int position) {
        return videolist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is available, so one is inflated and its
        // lookups are cached in a new holder. Otherwise the holder comes back from the tag.
        // Inflating with a null parent means the layout root's layout params are not applied.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_mywork_video, null);
            holder = new ViewHolder();

            holder.ivVideoThumb = convertView.findViewById(R.id.img_thumbnail);
            holder.tvVideoName = convertView.findViewById(R.id.tv_videoName);
            holder.fileduration = convertView.findViewById(R.id.fileduration);
            holder.tv_size = convertView.findViewById(R.id.tv_size);
            holder.rl_menu=convertView.findViewById(R.id.rl_menu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Glide.with(mContext).applyDefaultRequestOptions(requestOptions)
                .load("file://"+videolist.get(position).videoPath).into(holder.ivVideoThumb);
        holder.tvVideoName.setText(videolist.get(position).videoName);
        // The duration comes from VideoData rather than being measured here, and is treated as
        // milliseconds.
        holder.fileduration.setText("DURATION - " + formatTimeUnit(videolist.get(position).duration));
        File file = new File(videolist.get(position).videoPath);
        mOriginSizeFile = file.length();
        // Same KB/MB rule as the audio list: 1,048,576,000 bytes is 1,024,000 KB and shows as 1000
        // MB, and up to 1023 KB stay in KB.
        long fileSizeInKB = mOriginSizeFile / 1024;
        if (fileSizeInKB >= 1024) {
            long fileSizeInMB = fileSizeInKB / 1024;
            holder.tv_size.setText(String.format("%s %s",
                    fileSizeInMB, mContext.getString(R.string.megabyte)));
        } else {
            holder.tv_size.setText(String.format("%s %s",
                    fileSizeInKB, mContext.getString(R.string.kilobyte)));

        }
        // Both listeners are set again on every call, replacing those left on a recycled row from
        // its earlier position, because each one captures this call's position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VideoPreviewActivity.class);
                intent.putExtra("videourl", videolist.get(position).videoPath);
                intent.putExtra("isfrommain",false);
                mContext.startActivity(intent);
            }
        });
        holder.rl_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same menu layout and window setup as the audio list.
                Dialog dialog1 = new Dialog(mContext);
                dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.setContentView(R.layout.dialog_ringtone);
                TextView tvName = dialog1.findViewById(R.id.tvname);
                TextView tvDelete = dialog1.findViewById(R.id.tvdelete);
                TextView tvRename = dialog1.findViewById(R.id.tvrename);
                TextView tvShare = dialog1.findViewById(R.id.tvshare);


                tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        final Dialog dialog_delete = new Dialog(mContext, R.style.TransparentBackground);
                        dialog_delete.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog_delete.setContentView(R.layout.dialog_msg);
                        TextView tvDialog = dialog_delete.findViewById(R.id.tv_dialog);
                        RelativeLayout rltv_btn_yes = dialog_delete.findViewById(R.id.rltv_btn_yes);
                        RelativeLayout rltv_btn_no = dialog_delete.findViewById(R.id.rltv_btn_no);
                        tvDialog.setText("Are you sure want to Delete ?");

                        rltv_btn_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                File file = new File(videolist.get(position).videoPath);
                                // A failed delete only shows a toast. The refresh and dismiss
                                // still run either way.
                                if (!file.delete()) {
                                    eu_consent_Class.ShowErrorToast(mContext, "Can't delete video!");
                                }
                                MyWorkActivity.refresh_video(mContext);
                                dialog_delete.dismiss();
                            }
                        });
                        rltv_btn_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_delete.dismiss();
                            }
                        });
                        dialog_delete.show();
                    }
                });


                tvRename.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        final Dialog dialog_rename = new Dialog(mContext);
                        dialog_rename.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog_rename.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Not cancelable, so only Cancel or a successful rename closes it.
                        dialog_rename.setCancelable(false);
                        dialog_rename.setContentView(R.layout.dialog_rename);
                        TextView tvName = dialog_rename.findViewById(R.id.tv_name);
                        final TextView tv_error_message = dialog_rename.findViewById(R.id.tv_error_msg);
                        final TextView tvOk = dialog_rename.findViewById(R.id.tv_ok);
                        final TextView tvCancel = dialog_rename.findViewById(R.id.tv_cancel);
                        final EditText txt_rename_file_name = dialog_rename.findViewById(R.id.txt_rename);
                        // Prefills the stored name without its extension, so "clip.mp4" gives
                        // "clip". A name with no dot, or one whose only dot is at index 0, gets
                        // null and the field starts empty.
                        txt_rename_file_name.setText(videolist.get(position).videoName.indexOf(".") > 0 ?
                                videolist.get(position).
                                        videoName.substring(0, videolist.get(position).videoName.lastIndexOf(".")) :
                                null);
                        tvOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean error = false;
                                // Whitespace-only input counts as empty. It shows the error and
                                // leaves the dialog open.
                                if (txt_rename_file_name.getText().toString().trim().length() == 0) {
                                    error = true;
                                    tv_error_message.setVisibility(View.VISIBLE);
                                    tv_error_message.setText("Enter File Name");
                                }
                                if (error) {
                                    return;
                                } else {
                                    Log.e("File Path", videolist.get(position).videoPath);

                                    // The clash check is in the compress-video folder and always
                                    // appends ".mp4", whatever the current extension is. It checks
                                    // the trimmed name that the rename below uses.
                                    File file1 = new File(Environment.getExternalStoragePublicDirectory(mContext.getString(R.string.app_name)) + "/" + mContext.getString(R.string.folder_compress_video) + "/" + txt_rename_file_name.getText().toString().trim() + ".mp4");
                                    if (file1.exists()) {
                                        tv_error_message.setVisibility(View.VISIBLE);
                                        tv_error_message.setText("File Aiready Exist");

                                    } else {
                                        // The source file is found by videoName inside the
                                        // compress-video folder; videoPath is not used here. The
                                        // target is the trimmed name plus ".mp4", whatever the old
                                        // extension was.
                                        File dir = new File(Environment.getExternalStoragePublicDirectory(mContext.getString(R.string.app_name)) + "/" +
                                                mContext.getString(R.string.folder_compress_video) + "/");
                                        File from = new File(dir, videolist.get(position).videoName);
                                        File to = new File(dir, txt_rename_file_name.getText().toString().trim() + ".mp4");

                                        // When renameTo reports false, the error is shown, the
                                        // dialog stays open and no refresh happens.
                                        if (!from.renameTo(to)) {
                                            tv_error_message.setVisibility(View.VISIBLE);
                                            tv_error_message.setText("Rename Failed");
                                            return;
                                        }

                                        MyWorkActivity.refresh_video(mContext);
                                        dialog_rename.dismiss();
                                    }
                                }
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_rename.dismiss();
                            }
                        });
                        dialog_rename.show();

                    }
                });
                tvShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_SUBJECT, "Audio Maker");
                        share.setType("video/*");
                        share.putExtra(
                                Intent.EXTRA_STREAM,
                                Uri.fromFile(new File(videolist.get(position).videoPath)));

                        share.putExtra(Intent.EXTRA_TEXT, "");
                        mContext.startActivity(Intent.createChooser(share, "Where to Share?"));
                    }
                });
                dialog1.show();
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views, found once at inflation and reused on every later bind of that
     * row.
     */
    private class ViewHolder {
        ImageView ivVideoThumb;
        public TextView tvVideoName,fileduration;
        TextView tv_size;
        RelativeLayout rl_menu;
    }

    /**
     * Returns the named column's value at the cursor's current row. getColumnIndexOrThrow throws
     * IllegalArgumentException when the column is absent.
     */
    private String getString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }


    /**
     * Same formatting as the audio list. Seconds are truncated, so 59,999 ms gives "00:59", and
     * 3,600,000 ms gives "60:00" because there is no hour field.
     */
    @SuppressLint("NewApi")
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }
}

/*
 * Shows one album's pictures in a Gallery. The XML in the "xmlString" extra is parsed with
 * PictureContentHandler. Each cell shows the default_album drawable until AsyncLoadImage swaps in
 * the bitmap fetched from that picture's image URL. If parsing throws, the exception is only
 * printed and the Gallery gets no adapter.
 */
package mobile.app173;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

import mobile.model.Picture;
import mobile.utils.AsyncLoadImage;
import mobile.xml.parse.PictureContentHandler;

/**
 * 图片展示界面：显示xmlString中相册的图片
 */
public class AlbumActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album);
		try {
			PictureContentHandler pictureContentHandler = new PictureContentHandler();
			android.util.Xml.parse(getIntent().getStringExtra("xmlString"),
					pictureContentHandler);
			List<Picture> pictureList = pictureContentHandler.getPictures();
			Gallery gallery = (Gallery) findViewById(R.id.albumGallery);
			gallery.setAdapter(new ArrayAdapter<Picture>(this, R.layout.photo,
					pictureList) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ImageView imageView = (ImageView) (convertView != null ? convertView
							: getLayoutInflater().inflate(R.layout.photo, parent, false));
					imageView.setImageResource(R.drawable.default_album);
					// The tag records which URL this cell wants now. AsyncLoadImage applies its
					// bitmap only if the tag still equals its URL, so a recycled cell is not
					// overwritten by a slower load started for an earlier position.
					imageView.setTag(getItem(position).getImage());
					new AsyncLoadImage(AlbumActivity.this).execute(imageView,
							getItem(position).getImage());
					return imageView;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

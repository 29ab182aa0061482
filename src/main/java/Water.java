/*
 * Simulates ripples on two height grids and renders them as a shifted, brightened copy of a
 * background image. Each getImageSource call draws the current grid into intPix and may add a
 * random drop to it. It then swaps the grids and computes the next heights into the swapped-in
 * grid from the one just drawn. Callers get a new MemoryImageSource over the same intPix array
 * each time.
 */
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class Water
{
     private Image buffer; 
     short[] water1;                                                                                  
     short[] water2;
     short[] waterPtr1;
     short[] waterPtr2;
     int width=128;
     int height=128;
     int[] intPix;
     private int[] grabbed_img;    
     
	/* Creates a new instance of Water */
    public Water(Image imag,int w,int h )
     {
    	width=w;
    	height=h;
    	intPix= new int[width*height]; 
    	// Opaque black everywhere, so the one-pixel border that displayWater never writes stays
    	// black.
    	for(int i=0;i<width*height;i++)intPix[i]=0xFF000000;
	    grabbed_img=new int[width*height]; 	
	    PixelGrabber grabber=new PixelGrabber(imag,0,0,width,height,grabbed_img,0,width);
     	try {
     		grabber.grabPixels();
     	} catch(InterruptedException e) { System.err.println("interrupted waiting for pixels!");}
          
          water1=new short[width*height];                                                                                  
          water2=new short[width*height];
          waterPtr1=water1;
          waterPtr2=water2;  
          
     }
     private void displayWater(short[] data)
     {
    	 int i,j,color,r,g,b;
	    i=width+1;
	    int k=i;
	    for(j=1; j<height-1 ; )
	    {
	    	for(int h=1; h<width-1; h++)
	    	{      
	    		// Slopes shift the lookup one pixel per 64 units, and the index wraps around the
	    		// picture.
	    		r=data[i]-data[i+1];
	    		g=data[i]-data[i+width];
	    		b=data[i];
	    		// sample the background shifted by the local wave slope
	    		color=grabbed_img[Math.floorMod((g>>6)*width+(r>>6)+k,width*height)];  

	    		// The height is added to each channel and clamped to 0..255; height 100 on a red
	    		// of 200 gives 255.
	    		r=b+(color>>16&0xFF);
	        	if (r<0)r=0;
	    		if (r>0xff)r=0xff;
	        	g=b+(color>>8&0xFF);
	        	if (g<0)g=0;
	    		if (g>0xff)g=0xff;
	        	b+=color&0xFF;
	    		if (b<0)b=0;
	    		if (b>0xff)b=0xff;        	
	    		color=0xFF000000|(r<<16|g<<8|b);
	    		intPix[i]=color;
	    		i++;k++;        	
	    	} 
	    	j++;
	    	i+=2;
	    	k=j*width+1;        
	    }
    }
    private void addWater(short[] data)
    {
    	if(Math.random()>0.5) 
    	{
    		int k=width-3;
    		// h runs 1..width-3 and g runs 1..height-4, so the 2 by 2 drop stays inside the cells
    		// doWater updates; short += wraps silently.
    		int h=(int)(Math.random()*k)+1;
    		int g=height-4;
    		g=(int)(Math.random()*g)+1;
        	k=(int)(Math.random()*768);
        	data[g*width+h]+=k;
        	data[g*width+h+1]+=k;
        	data[(g+1)*width+h]+=k;
        	data[(g+1)*width+h+1]+=k;
        	
    	}
    	
    }
    private void doWater(short[] datak,short[] datap)
    {
    	int  r,i,j;
    	short test;
    	i=width+1;
    	for(j=1; j<height-2 ; j++)
    	{
    		for(int h=1; h<width-1; h++)
    		{
                // Takes eight neighbours divided by 4 (twice their mean), subtracts this cell's
                // older height, then removes a sixty-fourth as damping; only rows 1..height-3 are
                // updated.
                r=datap[i-width]+datap[i-1]+datap[i-width-1]+datap[i+width-1]+datap[i-width+1]+datap[i+width+1]+datap[i+1]+datap[i+width];
                r=r>>2;
                r-=datak[i];
                test=(short)r;
                test>>=6;
                r-=test; 
                datak[i]=(short)r;
    			i++;
    		} 
    		// Skips the right border of this row and the left border of the next.
    		i+=2;
    	}
    }
     public MemoryImageSource getImageSource() 
     {
    	 displayWater(waterPtr1);
    	 addWater(waterPtr1);
    	 short[] c=waterPtr1;
         waterPtr1=waterPtr2;
         waterPtr2=c;    
         doWater(waterPtr1,waterPtr2);          
         return new MemoryImageSource(width,height,intPix,0,width);
     }
    
}

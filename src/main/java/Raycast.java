/*
 * Renders an animated texture-mapped effect into a pixel buffer by casting rays only at a coarse
 * grid of vertices spaced 8 pixels apart and interpolating linearly between them. Each frame,
 * getImageSource transforms the five camera points into wc. It then lets one of plan, tunnel,
 * sphere or distortionTunnel fill tunArray with 16.16 fixed-point texture coordinates and
 * colorArray with brightness for each vertex. Finally interpol walks the 8x8 blocks and writes
 * intPix or bytePix. The constructor fixes the size and colour model and, for the palette models,
 * builds the internal texture and palette. setCamera reshapes the virtual screen used from the
 * next frame on.
 */
import java.awt.Image;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class Raycast{

    // WIDTH = Bildschirmgröße in x Richtung
    // HEIGHT = Bildschirmgröße in y Richtung
    int WIDTH = 256;

    // BIW = Anzahl der 8x8-Blöcke in x Richtung
    // BIW1 = BIW +1 Stützpunkte
    int BIW = WIDTH/8;
    /**
     * These initializers assume 256x256; the constructor recomputes WIDTH, HEIGHT and the block
     * counts and sizes every per-vertex array as BIW1*BIH1.
     */
    int BIW1= BIW+1;

    int HEIGHT = 256;

    // BIH = Anzahl der 8x8-Blöcke in y Richtung
    // BIH1= BIH+1 Stützpunkte
    int BIH = HEIGHT/8;
    int BIH1= BIH+1;


    // Kamerapunkte: 0 = Ursprung, 1 = obere linke Ecke, 2 = obere rechte Ecke,
    // 3 = untere linke Ecke, 4 = Blickrichtung
    Point3d[] points={
            new Point3d(0,0,0),
            new Point3d(-0.15, -0.15, 0.2),
            new Point3d(0.15,  -0.15, 0.2),
            new Point3d(-0.15,  0.15, 0.2),
            new Point3d(0,0,0.2)
    };


    // Weltkoordinaten der transformierten Kamerapunkte
    Point3d[] wc ={ new Point3d(0,0,0),
            new Point3d(0,0,0),
            new Point3d(0,0,0),
            new Point3d(0,0,0),
            new Point3d(0,0,0),
            new Point3d(0,0,0),
            new Point3d(0,0,0),
            new Point3d(0,0,0),
            new Point3d(0,0,0),
            new Point3d(0,0,0)
    };

    // Texturkoordinaten (u,v) für jeden Stützpunkt
    // als Festkommazahl mit 16 Nachkommabits
    public  int[] tunArray;

    // Helligkeit für jeden Stützpunkt (Festkomma, 16 Nachkommabits)
    public  int[] colorArray;


    /**
     * One entry per vertex of the grid, 33*33 for a 256x256 image.
     */
    public double[] distortion;

    /**
     * Phases of the two sine waves in distortionTunnel; each call advances them by 0.07 and 0.03,
     * so the distortion moves between frames.
     */
    public double dist1,dist2;


    // Pixel für das TrueColor-Bild
    int[] intPix;

    // Pixel für die Palettenbilder
    byte[] bytePix;


    /**
     * Read as 256 rows of 256 ARGB pixels, indexed row*256+column. getImageSource replaces it
     * every frame, while the constructor fills it only for the 16-colour model.
     */
    private int[] grabbed_img; // Quellbild als Textur
    /**
     * 0 is true colour, 1 and 2 are the palette models; interpol and getImageSource branch on this
     * value.
     */
    private int colorModel; // Farbmodell

    public int rgbModel; // TrueColor
    public final int pal256Model = 1; // 256 Farben
    public final int pal16Model = 2; // 16 Farben


    /**
     * 256x256 texels for the palette models: smoothed random values for pal256Model, palette slots
     * 0 to 15 for pal16Model; only allocated when colorModel is not 0.
     */
    byte[] texture;  // Interne Textur
    /**
     * 256-entry channel tables behind palette; setPal rewrites them each frame for pal256Model,
     * getPal16 fills them once for pal16Model.
     */
    byte[] red;      // RGB für das IndexColorModell (für Paletteneffekte)
    byte[] green;
    byte[] blue;

    /**
     * Up to 16 distinct source colours found by getPal16, each channel 0 to 255.
     */
    short[]  _red; // Farbpalette für das 16 Farbenmodell
    short[]  _green;
    short[]  _blue;
    int curCol; // Anzahl der bisher belegten Palettenfarben

    /**
     * Replaced by setPal on each 256-colour frame and set once by getPal16; getImageSource hands
     * it to MemoryImageSource together with bytePix.
     */
    IndexColorModel  palette;

    // Phasen der Sinusschwingung für die Paletteneffekte
    double sinPalR;

    double sinPalG;

    double sinPalB;

    /**
     * Added to the depth texture coordinate in tunnel and distortionTunnel and raised by 0.003 per
     * grid vertex. A 33x33 grid therefore moves it about 3.27 texels per frame, and later vertices
     * in the same frame get a slightly larger offset.
     */
    double tunnelPos; // aktuelle Position im Tunnel


    /**
     * Drops the references to the large per-vertex and pixel arrays and requests a collection when
     * the object is finalized.
     */
    protected void finalize(){
        distortion=null;
        tunArray = null;
        colorArray=null;
        intPix=null;
        System.gc();
    }


    /**
     * pa is only read for the 16-colour model, whose top-left 256x256 pixels feed getPal16;
     * true-colour rendering gets its texture later from getImageSource.
     */
    public Raycast(Image pa,int colorModel,int width,int height){

        this.colorModel = colorModel;
        // Out-of-range models fall back to true colour.
        if( this.colorModel< 0 || this.colorModel> 2)
            this.colorModel=0;

        // Größe muss durch 8 teilbar sein
        if(width%8 != 0) width=256;
        if(height%8 != 0) height=256;
        WIDTH  = width;
        HEIGHT = height;
        // A width of 320 is kept and gives 40 blocks and 41 vertices per row; a width of 250 was
        // replaced by 256 above.
        BIW    = WIDTH /8;
        BIW1   = BIW+1;

        BIH    = HEIGHT/8;
        BIH1   = BIH+1;

        distortion = new double[BIW1*BIH1];
        tunArray = new int[BIW1*BIH1*2];
        // je Stützpunkt u und v

        colorArray = new int[BIW1*BIH1];
        // je Stützpunkt ein Helligkeitswert

        intPix = new int[WIDTH * HEIGHT];

        // Die Palettenmodelle brauchen Indexpixel, interne Textur und Palette
        if(this.colorModel!=0){
            bytePix = new byte[WIDTH * HEIGHT];
            texture = new byte[256*256];
            red   = new byte[256];
            green = new byte[256];
            blue  = new byte[256];
        }
        // Must run after texture was allocated above; only the 256-colour model uses a generated
        // texture.
        if(this.colorModel==pal256Model)
            generateTexture();
        if(this.colorModel==pal16Model){
            _red   = new short[16];
            _green = new short[16];
            _blue  = new short[16];
            grabbed_img = new int[256*256];
            // Requests exactly 256x256 pixels with scan width 256, the layout the texel lookups in
            // getPal16 and interpol expect.
            PixelGrabber grabber=new PixelGrabber(pa,0,0,256,256,grabbed_img,0,256);
            try {
                grabber.grabPixels();
            } catch(InterruptedException e) { System.err.println("interrupted waiting for pixels!");}
            // Runs even when the wait was interrupted, on whatever grabbed_img then holds.
            getPal16();
        }
    }

// Tunnel mit Lissajous-Verzerrung

    void distortionTunnel() {
        // a = 256/PI, bildet den Winkel auf die Texturbreite ab
        // r = Röhrenradius
        double a     =256/Math.PI;
        // Rays are tested against the infinite cylinder x*x+y*y=r*r around the world z axis.
        double r     =255.0;

        double ox  =wc[0].x;
        double oy  =wc[0].y;
        double oz  =wc[0].z;
        // Beobachterposition

        double ax=wc[1].x;
        double ay=wc[1].y;
        double az=wc[1].z;
        // Obere linke Ecke

        double bx=wc[2].x;
        double by=wc[2].y;
        double bz=wc[2].z;
        // Obere rechte Ecke

        double cx=wc[3].x;
        double cy=wc[3].y;
        double cz=wc[3].z;
        // Untere linke Ecke

        // Blickrichtung, entlang der verzerrt wird
        Point3d dir=new Point3d();
        dir.x=wc[4].x-wc[0].x;
        dir.y=wc[4].y-wc[0].y;
        dir.z=wc[4].z-wc[0].z;
        // The unit view direction lets each vertex be pushed toward or away from the eye by its
        // distortion value, independent of the camera's scale.
        dir.normalize();


        // The outer loop over dx counts rows and the inner loop over dy counts columns, so
        // distortion is row-major like tunArray and colorArray. The column wave has amplitude 0.02
        // and the row wave 0.07, so a vertex moves at most 0.09 along the view direction, against
        // a default screen depth of 0.2.
        int b=0;
        // b runs up to BIW1*BIH1, one entry per grid vertex.
        for (double dx=0;dx<BIH1;dx++)
            for (double dy=0;dy<BIW1;dy++){
                // Lissajous-Verzerrung
                distortion[b]= Math.sin(0.2*(dy+dist1))*0.02+  Math.sin(0.1*(dx+dist2))*0.07;
                b++;
            };
        dist1+=0.07;
        dist2+=0.03;


        // acc and col advance one step per vertex and tun two, in the same order as the distortion
        // fill above.
        int acc=0;
        int tun=0;
        int col=0;

        // Stepping by 1/(BIH+0.5) yields BIH1 rows: with BIH 32, fy takes k/32.5 for k from 0 to
        // 32, so the last row lies at about 0.985 rather than on the lower edge.
        for (double fy=0;fy<1;fy+=1/(BIH+0.5)){      // jede Zeile

            double dx=    ax+(((cx-ax)*(fy)));
            double dy=    ay+(((cy-ay)*(fy)));
            double dz=    az+(((cz-az)*(fy)));
            // Startpunkt der Zeile

            for (double fx=0;fx<1 ;fx+=1/(BIW+0.5)){

                double   px=dx+(((bx-ax)*(fx)));
                double   py=dy+(((by-ay)*(fx)));
                double   pz=dz+(((bz-az)*(fx)));

                // Verschiebung entlang der Blickrichtung
                px=px+(distortion[acc]*(dir.x));
                py=py+(distortion[acc]*(dir.y));
                pz=pz+(distortion[acc]*(dir.z));

                // Richtungsvektor vom Beobachter zum Bildpunkt
                px-=ox;
                py-=oy;
                pz-=oz;


                // Substituting O+u*P into x*x+y*y=r*r gives A*u*u+B*u+C=0; z does not appear
                // because the cylinder is infinite along z.
                double  A   =(px*px+py*py);
                double  B   =2*px*ox+2*py*oy;
                double  C   =(ox*ox+oy*oy-r*r);

                // Schnitt mit dem Zylinder
                double  Check   =B*B-4*A*C;
                // With the eye inside the tube C is negative, so any ray with A>0 has a positive
                // discriminant and the larger root is the hit in front of the eye. With no real
                // root u stays 0 and the hit point is the eye itself.
                double  u   =0.0;
                if (Check<0)
                    u       =0;
                else
                    u       =(-B+Math.sqrt(Check))/(2*A);


                double   SX = ox+px*u;
                double   SY = oy+py*u;
                // Halving z stretches the texture along the tube.
                double   SZ = (oz+pz*u)*0.5;

                // atan of SY/SX lies in (-pi/2, pi/2), which a maps onto (-128, 128) texels, so
                // opposite halves of the tube get the same angle. Where SX changes sign the value
                // jumps from near +128 to near -128, which interpol compensates at the seam.
                tunArray[tun++] =(int)(Math.atan(SY/SX)*a*65536);

                // Brightness falls with depth: a hit with SZ 100 gives v 70 and stored brightness
                // 185.
                double v=Math.abs(SZ*0.7);

                double z=SZ+tunnelPos;
                tunnelPos+=0.003;
                tunArray[tun++] =(int)(z*65536);

                if (v>255) v=255;

                // Stored as 255-v in 16.16; depths with |SZ| above about 364 clamp to brightness
                // 0.
                colorArray[col++]=(int)((255-v)*65536);

                acc++;
            };
        };


    };


    // Baut aus dem Quellbild eine 16-Farben-Palette mit 16 Helligkeitsstufen
    public void getPal16(){

        short b,g,r;
        int j;
        curCol=0;
        // Each ARGB pixel is split into channels and mapped to a palette slot, and the slot number
        // becomes the texel.
        for (int i=0;i<256*256;i++){
            int col=grabbed_img[i];
            b=(short)(col & 0xff);
            g=(short)((col >> 8)& 0xff);
            r=(short)((col >> 16)&0xff);
            j=getPalIndex(r,g,b);
            // A colour not yet seen takes slot curCol. After 16 distinct colours curCol wraps to
            // 0, later new colours overwrite earlier slots, and texels already written keep their
            // old slot numbers.
            if (j<0){
                _red[curCol]=r;
                _green[curCol]  =g;
                _blue[curCol]=b;
                j=curCol;
                curCol++;
                curCol=curCol & 0xf;
            };
            texture[i]=(byte)j;
        };
        // Entry i*16+j holds colour j at level 15-i, so the upper nibble of a pixel index selects
        // darkness and the lower nibble the colour, matching the pal16Model branch in interpol.
        int i=0;
        // Helligkeitsstufen von hell nach dunkel
        for (int k=15;k>=0;k--)
            for (j=0;j<16;j++){
                // Precedence makes this ((channel*k)>>4)&0xff; a channel of 200 at level 12
                // becomes 150.
                int lr=(_red[j] *k)   >> 4 & 0xff   ;
                int lg=(_green[j] *k) >> 4 & 0xff   ;
                int lb=(_blue[j] *k)  >> 4 & 0xff   ;
                red[i]=(byte)lr ;
                green[i]=(byte)lg;
                blue[i++]=(byte)lb;
            };
        palette=new IndexColorModel(8,256,red,green,blue);
    };


    /**
     * Linear search over the first curCol slots only; -1 tells getPal16 the colour is new.
     */
    public int getPalIndex(short r,short g,short b){
        for (int i=0;i<curCol;i++)
            if ((r==_red[i])&&(g==_green[i])&&(b==_blue[i]))
                return i;

        return -1;
    };


    /**
     * Each call advances the three phases, and every entry i becomes i plus a sine offset of up to
     * 24, different for each channel through the phase steps and divisors.
     */
    private void setPal(){
        double r;
        double g;
        double b;
        int i;
        sinPalR+=0.03;
        sinPalG+=0.043;
        sinPalB+=0.037;
        for(i=0;i<256;i++){
            // Farbwerte um eine Sinusschwingung verschieben

            r =(int)(i+ Math.sin(sinPalR+i/256.0)*24) ;
            g =(int)(i+Math.sin(sinPalG+i/286.0)*24);
            b =(int)(i+Math.sin(sinPalB+i/236.0)*24);

            // auf den Wertebereich begrenzen

            if(r<0) r=0;
            // Entry 250 with an offset of +20 would reach 270 and is cut to 255.
            if(r>255) r=255;
            if(g<0) g=0;
            if(g>255) g=255;
            if(b<0) b=0;
            if(b>255) b=255;


            red[i]  =(byte)r;
            green[i]=(byte)g;
            blue[i] =(byte)b;
        }

        palette=new IndexColorModel(8,256,red,green,blue);
    }


    /**
     * Fills texture with random bytes, then smooths it four times in place with the mean of the
     * eight neighbours.
     */
    private void generateTexture(){
        int k,i;
        // Zufallstextur
        for(i=0;i<256*256;i++){
            texture[i]=(byte)(Math.random()*255);
        }
        // mehrfach mit den 8 Nachbarn glätten
        for(int h=0;h<4;h++)
            for(i=0;i<256*256;i++){
                // Masking with 0xffff wraps indices around the 65536-entry array, so border texels
                // take neighbours from the opposite side. Eight byte values divided by 8 stay
                // within a byte, and since the pass works in place, later texels already see
                // smoothed neighbours.
                k=texture[(i-256+1)&0xffff];
                k=k+texture[(i-256)&0xffff];
                k=k+texture[(i-256-1)&0xffff];
                k=k+texture[(i-1)&0xffff];

                k=k+texture[(i+1)&0xffff];

                k=k+texture[(i+256)&0xffff];
                k=k+texture[(i+256-1)&0xffff];
                k=k+texture[(i+256+1)&0xffff];

                texture[i]=(byte)(k>>3);
            };
    };


    /**
     * Sets the three screen corners every effect uses: half-width picx and half-height picy at
     * depth picz, with the top at -picy. The origin and view-direction points stay unchanged, and
     * the change takes effect on the next getImageSource.
     */
    public void setCamera(double picx,double picy,double picz){

        // obere linke ecke
        points[1].x=-picx;
        points[1].y=-picy;
        points[1].z=+picz;
        //
        // obere rechte ecke
        points[2].x= picx;
        points[2].y=-picy;
        points[2].z=+picz;
        //
        // untere linke  ecke
        points[3].x=-picx;
        points[3].y= picy;
        points[3].z=picz;
    };


    void tunnel(){

        // Same cylinder cast as distortionTunnel without the per-vertex offset, writing angle,
        // depth and depth-based brightness for each grid vertex.
        double a=256/Math.PI;
        double r=255.0;
        double ox=wc[0].x;
        double oy=wc[0].y;
        double oz=wc[0].z;
        // Beobachterposition

        double ax=wc[1].x;
        double ay=wc[1].y;
        double az=wc[1].z;

        double bx=wc[2].x;
        double by=wc[2].y;
        double bz=wc[2].z;

        double cx=wc[3].x;
        double cy=wc[3].y;
        double cz=wc[3].z;
        // Ecken des Bildschirms

        int tun=0;
        int col=0;
        for (double fy=0;fy<1   ;fy+=1/(BIH+0.5)){
            double dx=ax+(((cx-ax)*(fy)));
            double dy=ay+(((cy-ay)*(fy)));
            double dz=az+(((cz-az)*(fy)));

            for (double fx=0;fx<1 ;fx+=1/(BIW+0.5)){

                double   px=dx+(((bx-ax)*(fx)));
                double   py=dy+(((by-ay)*(fx)));
                double   pz=dz+(((bz-az)*(fx)));

                // Richtungsvektor vom Beobachter zum Bildpunkt
                px-=ox;
                py-=oy;
                pz-=oz;

                double  A = px*px+py*py;
                double  B = 2*px*ox+2*py*oy;
                double  C = ox*ox+oy*oy-r*r;

                // Schnitt mit dem Zylinder
                double  Check = B*B-4*A*C;

                double  u=0.0;
                if (Check<0) {
                    u=0;
                }
                else
                    u=(-B+Math.sqrt(Check))/(2*A);


                double   SX = ox+px*u;
                double   SY = oy+py*u;
                double   SZ = (oz+pz*u)*0.5;

                tunArray[tun++]=(int)(Math.atan(SY/SX)*a*65536);

                double v=Math.abs(SZ*0.7);

                double z= (SZ+tunnelPos);
                tunnelPos+=0.003;
                tunArray[tun++]=(int)(z*65536);

                if (v>255)  v=255;

                colorArray[col++]=(int)((255-v)*65536);
            };
        };

    };


    /**
     * The two textured planes z=plan_z and z=-plan_z used by plan.
     */
    double plan_z=64;

    void plan(){

        double ax=wc[1].x;
        double ay=wc[1].y;
        double az=wc[1].z;

        double bx=wc[2].x;
        double by=wc[2].y;
        double bz=wc[2].z;

        double cx=wc[3].x;
        double cy=wc[3].y;
        double cz=wc[3].z;
        // Ecken des Bildschirms

        int tun=0;
        int col=0;

        for (double fy=0;fy<1   ;fy+=1/(BIH+0.5)){
            double dx=ax+(((cx-ax)*(fy)));
            double dy=ay+(((cy-ay)*(fy)));
            double dz=az+(((cz-az)*(fy)));

            for (double fx=0;fx<1 ;fx+=1/(BIW+0.5)){

                double   px=dx+(((bx-ax)*(fx)));
                double   py=dy+(((by-ay)*(fx)));
                double   pz=dz+(((bz-az)*(fx)));

                // Schnitt des Sehstrahls mit der Ebene z=plan_z
                double k = (plan_z -  wc[0].z)/(pz-wc[0].z);

                // liegt der Schnitt hinter dem Beobachter, die Ebene z=-plan_z nehmen
                if (k<0){
                    k=(-plan_z-  wc[0].z)/(pz- wc[0].z);
                };

                // The hit point's x and y become texture coordinates directly, one world unit per
                // texel. With the eye at the origin and a screen point at depth 0.2, k is 64/0.2 =
                // 320, so a corner ray at x -0.15 hits at ux -48.
                double ux=k*(px-wc[0].x)+wc[0].x;
                double uy=k*(py-wc[0].y)+wc[0].y;

                double v=Math.sqrt(ux*ux+uy*uy)*0.6;   // je weiter weg, desto dunkler

                // v reaches 255 at a radius of 425; farther points get brightness 0.
                if (v>255) v=255;

                tunArray[tun++]=(int)(ux*65536);

                tunArray[tun++]=(int)(uy*65536);

                colorArray[col++]=(int)((255-v)*65536);
            };
        };

    };

    void sphere(){
        // Sphere of radius 128 around the world origin; with the eye inside, C is negative and the
        // larger root is the hit in front, as in the tunnel.
        double r       = 128.0;
        double ox      = wc[0].x;
        double oy      = wc[0].y;
        double oz      = wc[0].z;

        double ax=wc[1].x;
        double ay=wc[1].y;
        double az=wc[1].z;

        double bx=wc[2].x;
        double by=wc[2].y;
        double bz=wc[2].z;

        double cx=wc[3].x;
        double cy=wc[3].y;
        double cz=wc[3].z;

        int tun=0;
        int col=0;


        for (double fy=0;fy<1 ;fy+=1/(BIH+0.5)){
            double dx=ax+(((cx-ax)*(fy)));
            double dy=ay+(((cy-ay)*(fy)));
            double dz=az+(((cz-az)*(fy)));

            for (double fx=0;fx<1 ;fx+=1/(BIW+0.5)){

                double   px=dx+(((bx-ax)*(fx)));
                double   py=dy+(((by-ay)*(fx)));
                double   pz=dz+(((bz-az)*(fx)));

                px-=ox;
                py-=oy;
                pz-=oz;

                double  A = px*px+py*py+pz*pz;
                double  B = 2*px*ox+2*py*oy+2*pz*oz;
                double  C = ox*ox+oy*oy+oz*oz-r*r;

                // Schnitt mit der Kugel
                double  Check = B*B-4*A*C;
                double  u=0.0;

                if (Check<0) u=0;
                else u=(-B+Math.sqrt(Check))/(2*A);

                double   SX = (ox+px*u);
                double   SY = (oy+py*u);
                double   SZ = (oz+pz*u);


                // Hit x and y serve as texture coordinates, so the texture is projected along z
                // onto the sphere.
                tunArray[tun++]=(int)(SX*65536);
                tunArray[tun++]=(int)(SY*65536);

                // Helligkeit nach Abstand zur Bildmitte
                double ex=fx-0.5;
                double ey=fy-0.5;
                // Brightness depends only on the grid position: the first vertex at fx=fy=0 gets v
                // about 181 and brightness about 74, the centre about 255.
                double v=Math.sqrt(ey*ey+ex*ex)*256;

                colorArray[col++]=(int)((255-v)*65536);
            };
        };

    };


    // Interpoliert die Stützpunkte linear über 8x8-Blöcke und zeichnet die Pixel
    void interpol(){

        int[] plc=new int[24];  // linke Blockkante: je Zeile u, v, Helligkeit
        int[] pln=new int[24];  // rechte Blockkante

        // tun and col start at the top-left vertex and advance one vertex per block, plus one more
        // after each block row to skip the rightmost vertex, which puts them at the start of the
        // next vertex row.
        int tun=0;
        int col=0;

        for (int ber=0;ber<BIH ;ber++)
        {

            int lc[]=plc;
            int ln[]=pln;

            // Vertex row ber gives the block's top edge; the entry (BIW+1)*2 further on belongs to
            // vertex row ber+1 and gives its bottom.
            int b1c=tunArray[tun];
            int b2c=tunArray[tun+(BIW+1)*2];
            // Sprung des Winkels über die Texturgrenze ausgleichen
            if (b1c>0x600000 && b2c<-0x600000) b2c+=0x1000000;
            if (b1c<-0x600000 && b2c>0x600000) b1c+=0x1000000;
            // 0x600000 is 96 texels and 0x1000000 is 256. When one end is above 96 and the other
            // below -96 the angle has wrapped, so 256 is added to the negative end and
            // interpolation goes the short way: 120 and -120 become 120 and 136, 2 texels per row.
            // The &0xff in the lookup removes the extra 256.
            int b3c=((b2c-b1c)>>3);
            int b4c=tunArray[tun+1];
            int b5c=(tunArray[tun+(BIW+1)*2+1]- b4c)>>3;
            int cc=colorArray[col];
            int dc=(colorArray[col+(BIW+1)]-cc)>>3;

            // Fills ln with the 8 row values of the left edge; the first block swaps it into lc.
            for (int i=0;i<8;i++){
                ln[i*3]  =b1c;
                ln[i*3+1]=b4c;
                ln[i*3+2]=cc;
                b1c+=b3c;
                b4c+=b5c;
                cc+=dc;
            };

            for (int blk=0;blk<BIW;blk++){
                int pos=ber*WIDTH*8+blk*8;
                // Swapping reuses the previous block's right edge as this block's left edge, so
                // each edge is computed once.
                int[] tmp=lc;
                lc=ln;
                ln=tmp;
                tun+=2;
                col++;

                int n1c=tunArray[tun];
                int n2c=tunArray[tun+(BIW+1)*2];
                if (n1c>0x600000 && n2c<-0x600000) n2c+=0x1000000;
                if (n1c<-0x600000 && n2c>0x600000) n1c+=0x1000000;
                int n3c=(n2c-n1c)>>3;
                int n4c=tunArray[tun+1];
                int n5c=(tunArray[tun+(BIW+1)*2+1]-n4c)>>3;
                int ncc=colorArray[col];
                int ndc=(colorArray[col+(BIW+1)]-ncc)>>3;
                for (int i=0;i<8;i++){
                    ln[i*3]  =n1c;
                    ln[i*3+1]=n4c;
                    ln[i*3+2]=ncc;
                    n1c+=n3c;
                    n4c+=n5c;
                    ncc+=ndc;
                };

                // Within each pixel row the seam test is repeated between the left and right
                // values, then u, v and brightness advance by one eighth per pixel.
                for (int row=0;row<8;row++){
                    int x=lc[row*3];
                    int x2=ln[row*3];
                    if (x>0x600000 && x2<-0x600000) x2+=0x1000000;
                    if (x<-0x600000 && x2>0x600000) x+=0x1000000;
                    int dx=(x2-x)>>3;
                    int y=lc[row*3+1];
                    int dy=(ln[row*3+1]-y)>>3;
                    int z=lc[row*3+2];
                    int dz=(ln[row*3+2]-z)>>3;
                    switch(colorModel){
                        case 0:
                            for (int i=0;i<8;i++){
                                // y>>8 & 0xff00 is the integer v modulo 256 times 256 and x>>16 &
                                // 0xff the integer u modulo 256, so the texture repeats every 256
                                // texels both ways and grabbed_img must hold at least 256x256
                                // pixels.
                                int pix=grabbed_img[(y>>8 & 0xff00)+(x>>16 & 0xff)];
                                int pb=pix & 0xff;
                                int pg=pix & 0xff00;
                                int pr=pix & 0xff0000;
                                // light from 0 to 255 scales each channel by light/256, with alpha
                                // forced to 0xff.
                                int light=z>>16;
                                intPix[pos++]=0xff000000 | ((pr*light)>>24)<<16 | ((pg*light)>>16)<<8
                                        | (pb*light)>>8;
                                x+=dx;
                                y+=dy;
                                z+=dz;
                            };
                            break;
                        case pal256Model:
                            for (int i=0;i<8;i++){
                                // The texel is a signed byte; full brightness adds 108 and darker
                                // vertices subtract 255 minus brightness, so brightness 155 gives
                                // texel+8. Results below 0 become the darkest entry.
                                int ctexr=texture[(y>>8 & 0xff00)+(x>>16 & 0xff)]+108-(255-(z>>16));
                                if (ctexr<0) ctexr=0;
                                bytePix[pos++]=(byte)ctexr;
                                x+=dx;
                                y+=dy;
                                z+=dz;
                            };
                            break;
                        case pal16Model:
                            for (int i=0;i<8;i++){
                                // untere 4 Bit Farbe, obere 4 Bit Helligkeitsstufe
                                int ctexr=texture[(y>>8 & 0xff00)+(x>>16 & 0xff)] | ((255-(z>>16)) & 0xf0);
                                // Brightness 200 gives 55&0xf0 = 0x30, the level getPal16 scaled
                                // by 12/16.
                                bytePix[pos++]=(byte)ctexr;
                                x+=dx;
                                y+=dy;
                                z+=dz;
                            };
                            break;
                        default:
                            break;
                    }
                    // Moves from the end of this 8-pixel run to the block's column in the next
                    // pixel row.
                    pos+=WIDTH-8;
                };
            };

            tun+=2;
            col++;
        };
    };

    // Transformiert die Kamerapunkte, berechnet den gewählten Effekt und liefert das Bild
    public MemoryImageSource getImageSource(Matrix m,int wm,int[] grabbed_img){

        // The frame's source replaces the field; only true-colour drawing reads it, and it must be
        // 256 rows of 256 pixels.
        this.grabbed_img=grabbed_img;

        // Transforms the five camera points through m into wc, which every effect reads.
        for(int i=0;i<5;i++){
            m.transformVektor(wc[i],points[i]);
        };
        // The texture repeats every 256 rows, so this keeps z*65536 inside the int range without
        // changing the picture.
        tunnelPos%=256;
        // A wm outside 0 to 3 recomputes nothing, so interpol redraws from the previous arrays,
        // all zero before the first effect.
        switch(wm){

            case 0: plan();      break;
            case 1: tunnel();    break;
            case 2: sphere();    break;
            case 3: distortionTunnel();    break;
        }

        interpol(); // berechne pixel


        if (colorModel==0)   {
            // Each call wraps the same pixel array in a new MemoryImageSource.
            return new MemoryImageSource(WIDTH, HEIGHT, intPix, 0, WIDTH);
        }else if (colorModel==pal256Model){
            // Only the 256-colour model animates its palette per frame; the 16-colour palette from
            // getPal16 stays fixed.
            setPal();
            return new MemoryImageSource(WIDTH, HEIGHT, palette, bytePix, 0, WIDTH);
        }else {
            return new MemoryImageSource(WIDTH, HEIGHT, palette, bytePix, 0, WIDTH);
        }

    };

}
